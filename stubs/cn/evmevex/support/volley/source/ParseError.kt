// Replacement for the maker's support library: an answer that could not be parsed.
package cn.evmevex.support.volley.source

class ParseError : VolleyError {
    constructor(response: NetworkResponse) : super(networkResponse = response)
    constructor(cause: Throwable) : super(cause.toString())
}
