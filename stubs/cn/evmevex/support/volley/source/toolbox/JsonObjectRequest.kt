// Replacement for the maker's support library: a request with a JSON body that answers a JSON object.
package cn.evmevex.support.volley.source.toolbox

import cn.evmevex.support.volley.source.NetworkResponse
import cn.evmevex.support.volley.source.ParseError
import cn.evmevex.support.volley.source.Request
import cn.evmevex.support.volley.source.Response
import org.json.JSONException
import org.json.JSONObject

open class JsonObjectRequest(
    method: Int,
    url: String,
    private val jsonRequest: JSONObject?,
    private val listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener,
) : Request<JSONObject>(method, url, errorListener) {
    override fun getBody(): ByteArray? = jsonRequest?.toString()?.toByteArray()

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> = try {
        // Always decodes the body as UTF-8, ignoring any charset in the Content-Type header, which
        // Volley's JsonObjectRequest honours.
        Response.success(JSONObject(String(response.data)), HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: JSONException) {
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: JSONObject) = listener.onResponse(response)
}
