// Replacement for the maker's support library: a parsed result or an error, and the listeners that receive them.
package cn.evmevex.support.volley.source

class Response<T> private constructor(val result: T?, val cacheEntry: Map<String, String>?, val error: VolleyError?) {
    fun interface Listener<T> {
        fun onResponse(response: T)
    }

    fun interface ErrorListener {
        fun onErrorResponse(error: VolleyError)
    }

    companion object {
        fun <T> success(result: T, cacheEntry: Map<String, String>?) = Response(result, cacheEntry, null)

        fun <T> error(error: VolleyError) = Response<T>(null, null, error)
    }
}
