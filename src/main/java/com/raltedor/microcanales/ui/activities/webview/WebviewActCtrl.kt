/*
 * Sends each link the WebView would follow back through WebviewAct.loadUrl, so pages open in the
 * same view; both variants return true, marking the load as handled.
 */
package com.raltedor.microcanales.ui.activities.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.raltedor.microcanales.ui.activities.BaseActCtrl

/**
 * Logic for 'WebviewAct'
 */
class WebviewActCtrl(val view: WebviewAct, val model: WebviewActMdl) : BaseActCtrl(view, model) {


    fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
        view.loadUrl(request.url.toString())
        return true
    }

    /**
     * Variant for the String-based WebViewClient callback
     */
    fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
        // A null url loads nothing but is still reported as handled.
        url?.let { view.loadUrl(url) }
        return true
    }

}
