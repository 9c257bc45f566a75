// Replacement for the maker's support library: a Volley-shaped request (method, url, headers, body, parse, deliver).
package cn.evmevex.support.volley.source

abstract class Request<T>(val method: Int, val url: String, val errorListener: Response.ErrorListener) {
    object Method {
        const val GET = 0
        const val POST = 1
    }

    internal var retryPolicy = DefaultRetryPolicy(2500, 1, 1f)

    fun setRetryPolicy(policy: DefaultRetryPolicy) {
        retryPolicy = policy
    }

    open fun getHeaders(): Map<String, String> = emptyMap()

    open fun getBody(): ByteArray? = null

    /** Runs on the network thread */
    abstract fun parseNetworkResponse(response: NetworkResponse): Response<T>

    /** Runs on the main thread */
    abstract fun deliverResponse(response: T)
}
