// Replacement for the maker's support library: an HTTP answer (status, body, headers).
package cn.evmevex.support.volley.source

class NetworkResponse(val statusCode: Int, val data: ByteArray, val headers: Map<String, String>)
