/*
 * Sends every API call as a POST of a wrapped JSON body to HostConfig.baseUrl, and downloads image
 * files into the app's external "cache" folder, both through the shared VolleySingleton queue. For
 * a call, postByVolley hashes a timestamp plus random text into a "ts" value and derives a key
 * from it. It passes the body through SdkDrive.instance.invokeJob, Base64-encodes the result as
 * "p", and sends {p, ts}. A reply's "data" object goes back through decodeResponse, which repeats
 * the same key derivation from the reply's own "ts" before SdkDrive.instance.parseJob. Results and
 * failures reach the caller as a ResultInfo through ResponseCallback.onResponse.
 */
package cn.evmevex.eyuangame.core.network

import android.content.Context
import android.text.TextUtils
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.entity.ResultInfo
import cn.evmevex.eyuangame.core.impl.SdkDrive
import cn.evmevex.eyuangame.core.internal.DownloadCallback
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import cn.evmevex.support.FileUtils
import cn.evmevex.support.JsonUtils
import cn.evmevex.support.StrUtils
import cn.evmevex.support.encryption.Base64Utils
import cn.evmevex.support.encryption.HexUtils
import cn.evmevex.support.encryption.Md5Utils
import cn.evmevex.support.volley.VolleySingleton
import cn.evmevex.support.volley.source.DefaultRetryPolicy
import cn.evmevex.support.volley.source.NetworkResponse
import cn.evmevex.support.volley.source.ParseError
import cn.evmevex.support.volley.source.Request
import cn.evmevex.support.volley.source.Response
import cn.evmevex.support.volley.source.VolleyError
import cn.evmevex.support.volley.source.toolbox.HttpHeaderParser
import cn.evmevex.support.volley.source.toolbox.JsonObjectRequest
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object VolleyRequest {
    /**
     * 数据解密
     * @param context Context
     * @param param JSONObject
     * @return String
     */
    private fun decodeResponse(context : Context, param: JSONObject): String {
        return try {
            // The key is the MD5 of ts followed by ts reversed, cut to characters 8 to 23 (16
            // characters), the same derivation postByVolley uses. "p" is Base64-decoded and then
            // hex-encoded before it goes to parseJob.
            val ts = param.getString("ts")
            val aesKey = Md5Utils.encodeByMD5(ts + StrUtils.reverseString(ts))
            val p = HexUtils.bytes2HexString(Base64Utils.decode(param.getString("p")))
            SdkDrive.instance.parseJob(context, aesKey.substring(8, 24), p)
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 构建请求错误的信息
     * @param volleyError VolleyError
     * @return ResultInfo
     */
    private fun buildErrorEntity(volleyError: VolleyError): ResultInfo {
        // Starts as 400 with an empty msg. The HTTP status and message replace these only when a
        // networkResponse exists, so a timeout with no response gives 400 and "".
        val resultEntity = ResultInfo()
        resultEntity.code = 400
        resultEntity.msg = ""
        val networkResponse = volleyError.networkResponse
        if (networkResponse != null) {
            resultEntity.code = networkResponse.statusCode
            val message = volleyError.message
            if (!TextUtils.isEmpty(message)) {
                resultEntity.msg = message ?: ""
            }
        }
        resultEntity.data = ""
        return resultEntity
    }

    /**
     * 请求各端接口方法
     * @param context Context
     * @param body JSONObject
     * @param responseCallback ResponseCallback
     * @return Unit
     */
    fun postByVolley(context: Context, body : JSONObject, responseCallback: ResponseCallback) {
        //创建请求实体
        try {
            // md5Time is both the "ts" that is sent and the seed of the key, so the key can be
            // rebuilt from "ts" alone.
            val timestamp = System.currentTimeMillis().toString()
            val md5Time = Md5Utils.encodeByMD5(timestamp + StrUtils.getRandomString(16))
            val aesKey = Md5Utils.encodeByMD5(md5Time + StrUtils.reverseString(md5Time))
            // invokeJob returns a hex string, which is turned into bytes and then into Base64 for
            // "p".
            val encode = Base64Utils.encode(
                HexUtils.hexString2Bytes(
                    SdkDrive.instance.invokeJob(context, aesKey.substring(8, 24), body.toString())))
            // JSONObject.get throws when "route_path" is missing, so such a body ends in the outer
            // catch rather than being sent.
            Logger.d("请求路由 : ${body["route_path"]}")
            Logger.d("请求参数 : $body")

            Logger.logHandler("请求路由 : ${body["route_path"]}\n")
            Logger.logHandler("请求参数 : $body\n")

            val requestJson = JSONObject()
            requestJson.put("p", encode)
            requestJson.put("ts", md5Time)
            Logger.d(requestJson.toString())
            //创建请求回调方法
            val responseListener = Response.Listener<JSONObject> { response ->
                val resultEntity = ResultInfo()
                // These defaults remain only when the response is null.
                resultEntity.code = -1
                resultEntity.msg = "接口请求异常"
                if (response != null) {
                    try {
                        resultEntity.code = response.getInt("code")
                        resultEntity.msg = response.getString("msg")
                        // If the reply has no "data" key, data becomes "{}" and decodeResponse is
                        // skipped.
                        resultEntity.data = if (JsonUtils.hasJsonKey(response, "data")) {
                            decodeResponse(context, response.getJSONObject("data"))
                        } else {
                            "{}"
                        }
                        // This puts decoded JSON in place of the encoded object, so the log shows
                        // it. If data is not valid JSON, for example "" from a failed decode, this
                        // throws. The catch then sets data to "", keeping the code and msg already
                        // read.
                        response.put("data", JSONObject(resultEntity.data))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        resultEntity.data = ""
                    }
                }
                Logger.d("返回信息 : $response")
                Logger.logHandler("返回信息 : $response\n")
                responseCallback.onResponse(resultEntity)
            }
            val errorListener = Response.ErrorListener { error ->
                if (error != null) {
                    Logger.e("postByVolley onErrorResponse : $error")
                    responseCallback.onResponse(buildErrorEntity(error))
                }
            }
            //实体请求对象
            val jsonObjectRequest: JsonObjectRequest =
                object : JsonObjectRequest(Request.Method.POST, HostConfig.baseUrl, requestJson, responseListener, errorListener) {
                    override fun getHeaders(): Map<String, String> {
                        val headers: MutableMap<String, String> = HashMap()
                        headers["Accept"] = "application/json"
                        headers["Content-Type"] = "application/json;charset=UTF-8"
                        return headers
                    }
                }
            // Uses a 10,000 ms timeout, one retry and a backoff multiplier of 1, so the retry also
            // waits 10 seconds.
            jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(10 * 1000, 1, 1f))
            VolleySingleton.getInstance(context.applicationContext)
                .addToRequestQueue(context.applicationContext, jsonObjectRequest)
        } catch (ex : Exception) {
            ex.printStackTrace()
            // A failure before enqueuing becomes a VolleyError with no networkResponse.
            // buildErrorEntity therefore reports code 400 with an empty msg.
            responseCallback.onResponse(buildErrorEntity(VolleyError(ex.message)))
        }
    }

    /**
     * 下载远程图片到本地
     * @param context Context
     * @param url String
     * @param callback DownloadCallback
     */
    fun downloadImageFile(context: Context, url : String, callback : DownloadCallback) {
        val fileDir = context.getExternalFilesDir("cache")
        val folder = File(fileDir!!.absolutePath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // The file is named by the MD5 of the URL, so a repeated URL maps to the same file. The
        // second call then succeeds without any request.
        val fileName = Md5Utils.encodeByMD5(url)
        val filePath = "${folder}/$fileName"
        Logger.d(filePath)
        if (File(filePath).exists()) {
            // On a cache hit, success carries only this message, not the file path.
            callback.onSuccess("image has been cached locally")
            return
        }
        val errorListener = Response.ErrorListener { error -> callback.onErrorResponse(error) }
        val imageRequest: Request<ByteArray> = object : Request<ByteArray>(Request.Method.GET, url, errorListener) {
            // Null body data or an OutOfMemoryError becomes a ParseError, which reaches
            // callback.onErrorResponse through errorListener.
            override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> {
                return try {
                    val byteArray = response.data
                    if (byteArray == null) {
                        Response.error(ParseError(response))
                    } else {
                        Response.success(byteArray,
                            HttpHeaderParser.parseCacheHeaders(response))
                    }
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    Response.error(ParseError(e))
                }
            }

            override fun deliverResponse(response: ByteArray) {
                Logger.d("volley download image file success, start to save file ...")
                // The write is moved off Volley's delivery thread onto the IO dispatcher. Both
                // callback calls below therefore run on an IO worker thread.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        Logger.d("with io coroutines do save file")
                        // Only an IOException is turned into onErrorResponse.
                        FileUtils.saveFile(filePath, response)
                        callback.onSuccess("download file success, path: $filePath")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        callback.onErrorResponse(ParseError(e))
                    }
                }
            }
        }
        VolleySingleton.getInstance(context.applicationContext).addToRequestQueue(context.applicationContext, imageRequest)
    }
}
