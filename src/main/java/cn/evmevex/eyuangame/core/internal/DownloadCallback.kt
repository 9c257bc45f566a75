/*
 * Receives a download's result string, or a VolleyError when it fails.
 */
package cn.evmevex.eyuangame.core.internal

import cn.evmevex.support.volley.source.VolleyError

interface DownloadCallback {
    fun onSuccess(result: String)
    fun onErrorResponse(error: VolleyError)
}
