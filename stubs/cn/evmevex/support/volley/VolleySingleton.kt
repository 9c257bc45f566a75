// Replacement for the maker's support library: the request queue; each request runs on its own background thread over HttpURLConnection, results reach the main thread.
package cn.evmevex.support.volley

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.evmevex.support.volley.source.NetworkResponse
import cn.evmevex.support.volley.source.Request
import cn.evmevex.support.volley.source.Response
import cn.evmevex.support.volley.source.VolleyError
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlin.concurrent.thread

object VolleySingleton {
    fun getInstance(context: Context) = this

    fun <T> addToRequestQueue(context: Context, request: Request<T>) {
        thread(isDaemon = true) {
            val response: Response<T> = try {
                val network = perform(request)
                if (network.statusCode >= 400) Response.error(VolleyError(networkResponse = network))
                else request.parseNetworkResponse(network)
            } catch (e: Exception) {
                Response.error(VolleyError(e.message))
            }
            // No cancellation check happens before delivery; Volley skips delivering to cancelled
            // requests.
            Handler(Looper.getMainLooper()).post {
                val error = response.error
                if (error != null) request.errorListener.onErrorResponse(error) else request.deliverResponse(response.result!!)
            }
        }
    }

    /** Retries on timeouts as the request's retry policy says */
    private fun perform(request: Request<*>): NetworkResponse {
        val policy = request.retryPolicy
        var timeout = policy.timeoutMs
        // Only socket timeouts are retried here; Volley's BasicNetwork also retries auth failures
        // (401 and 403) through the retry policy.
        repeat(policy.maxRetries) {
            try {
                return fetch(request, timeout)
            } catch (e: SocketTimeoutException) {
                timeout += (timeout * policy.backoffMultiplier).toInt()
            }
        }
        return fetch(request, timeout)
    }

    private fun fetch(request: Request<*>, timeout: Int): NetworkResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            connection.requestMethod = if (request.method == Request.Method.POST) "POST" else "GET"
            request.getHeaders().forEach { (k, v) -> connection.setRequestProperty(k, v) }
            request.getBody()?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            val status = connection.responseCode
            val data = (if (status >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes() }
            val headers = connection.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(",") }
            return NetworkResponse(status, data ?: ByteArray(0), headers)
        } finally {
            connection.disconnect()
        }
    }
}
