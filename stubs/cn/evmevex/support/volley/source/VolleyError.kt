// Replacement for the maker's support library: a failed request, with the HTTP answer when there was one.
package cn.evmevex.support.volley.source

open class VolleyError(message: String? = null, val networkResponse: NetworkResponse? = null) : Exception(message)
