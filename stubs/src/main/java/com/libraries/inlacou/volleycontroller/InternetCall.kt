// Stand-in for the inlacou VolleyController library (not served by any registry): a call description that VolleyController hands on to Volley.
package com.libraries.inlacou.volleycontroller

import com.android.volley.VolleyError

/**
 * One HTTP call: URL, method, raw body and a code that is passed back to the callbacks.
 * Built with the chained setters, sent with [VolleyController.onCall].
 */
class InternetCall {

    enum class Method { GET, POST }

    internal var url: String? = null
        private set
    internal var method: Method = Method.GET
        private set
    internal var rawBody: String? = null
        private set
    internal var code: String = ""
        private set
    internal val successCallbacks = mutableListOf<(VcResponse, String) -> Unit>()
    internal val errorCallbacks = mutableListOf<(VolleyError, String) -> Unit>()

    /** The Volley tag of this call's request: [VolleyController.cancelRequest] with it cancels the call. */
    val cancelTag: Any = Any()

    fun setUrl(url: String): InternetCall = apply { this.url = url }

    fun setMethod(method: Method): InternetCall = apply { this.method = method }

    /** Sent as the request body, as UTF-8 JSON. */
    fun setRawBody(rawBody: String): InternetCall = apply { this.rawBody = rawBody }

    fun setCode(code: String): InternetCall = apply { this.code = code }

    /** Called on the main thread with the response and this call's code. */
    fun addSuccessCallback(callback: (response: VcResponse, code: String) -> Unit): InternetCall =
        apply { successCallbacks.add(callback) }

    /** Called on the main thread with the Volley error and this call's code. */
    fun addErrorCallback(callback: (error: VolleyError, code: String) -> Unit): InternetCall =
        apply { errorCallbacks.add(callback) }
}
