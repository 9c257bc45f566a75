// Replacement for the maker's support library: nothing is cached here, so the cache entry is just the answer's headers.
package cn.evmevex.support.volley.source.toolbox

import cn.evmevex.support.volley.source.NetworkResponse

object HttpHeaderParser {
    fun parseCacheHeaders(response: NetworkResponse): Map<String, String> = response.headers
}
