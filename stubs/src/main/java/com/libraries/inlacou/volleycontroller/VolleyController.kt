// Stand-in for the inlacou VolleyController library (not served by any registry): sends InternetCalls through a Volley request queue.
package com.libraries.inlacou.volleycontroller

import android.content.Context
import android.os.SystemClock
import com.android.volley.ClientError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Header
import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.NoCache
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.Charset

/**
 * Runs each call as a Volley request over its own HttpURLConnection network, whose error mapping
 * departs from Volley's BasicNetwork for 401, 403 and 304 answers.
 */
object VolleyController {

    private var queue: RequestQueue? = null

    /**
     * Creates and starts the request queue; called once by the Application class before any call.
     * The queue has no cache, and its network is a plain HttpURLConnection one (UrlConnectionNetwork).
     */
    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context) {
        if (queue == null) queue = RequestQueue(NoCache(), UrlConnectionNetwork()).apply { start() }
    }

    /** Queues the call; its callbacks run on the main thread. */
    fun onCall(call: InternetCall) {
        val queue = queue ?: throw IllegalStateException("VolleyController.init(context) has not been called")
        queue.add(CallRequest(call))
    }

    /** Cancels every queued or running request tagged with [tag] (see [InternetCall.cancelTag]). */
    fun cancelRequest(tag: Any?) {
        if (tag != null) queue?.cancelAll(tag)
    }

    private class CallRequest(private val call: InternetCall) : Request<VcResponse>(
        if (call.method == InternetCall.Method.POST) Method.POST else Method.GET,
        call.url,
        Response.ErrorListener { error -> call.errorCallbacks.toList().forEach { it(error, call.code) } }
    ) {
        init {
            setTag(call.cancelTag)
            setRetryPolicy(DefaultRetryPolicy(10_000, 0, 1f))
            setShouldCache(false)
        }

        override fun getBody(): ByteArray? = call.rawBody?.toByteArray(Charsets.UTF_8)

        override fun getBodyContentType(): String = "application/json; charset=utf-8"

        override fun parseNetworkResponse(response: NetworkResponse): Response<VcResponse> {
            val charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))
            return Response.success(VcResponse(String(response.data, charset)), HttpHeaderParser.parseCacheHeaders(response))
        }

        override fun deliverResponse(response: VcResponse) {
            call.successCallbacks.toList().forEach { it(response, call.code) }
        }
    }

    /** One HTTP exchange per request; a 4xx answer is a ClientError, 5xx a ServerError (both carry the response). */
    private class UrlConnectionNetwork : Network {
        override fun performRequest(request: Request<*>): NetworkResponse {
            val start = SystemClock.elapsedRealtime()
            val connection = URL(request.url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = request.timeoutMs
                connection.readTimeout = request.timeoutMs
                connection.useCaches = false
                connection.requestMethod = if (request.method == Request.Method.POST) "POST" else "GET"
                request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                request.body?.let { body ->
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", request.bodyContentType)
                    connection.outputStream.use { it.write(body) }
                }
                val status = connection.responseCode
                val stream = if (status >= 400) connection.errorStream else connection.inputStream
                val data = stream?.use { it.readBytes() } ?: ByteArray(0)
                val headers = connection.headerFields.filterKeys { it != null }
                    .flatMap { (name, values) -> values.map { Header(name, it) } }
                val response = NetworkResponse(status, data, false, SystemClock.elapsedRealtime() - start, headers)
                // A 401 or 403 answer raises ClientError here, unlike Volley's BasicNetwork, which
                // raises AuthFailureError for both. A 304 falls to the else branch and becomes a
                // ServerError, where BasicNetwork returns a not-modified response.
                when (status) {
                    in 200..299 -> return response
                    in 400..499 -> throw ClientError(response)
                    else -> throw ServerError(response)
                }
            } catch (e: SocketTimeoutException) {
                throw TimeoutError()
            } catch (e: IOException) {
                throw NoConnectionError(e)
            } finally {
                connection.disconnect()
            }
        }
    }
}
