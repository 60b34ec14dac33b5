package com.raltedor.microcanales.ui.activities.webview

/**
 * The page WebviewAct opens.
 */
data class WebviewActMdl(
    val url: String
)
