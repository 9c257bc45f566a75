/*
 * Builds JSON bodies for the SDK's account and payment calls and posts each one through
 * VolleyRequest.postByVolley; the route_path field selects the server endpoint. Callers reach the
 * class through a lazily built singleton. The login, register, bind, captcha and password calls
 * add route_path to the caller's own JSONObject, so that object is changed. Activation and payment
 * calls build a fresh object instead. A JSONException is only printed, and the request is still
 * posted with whatever fields were set by then. Image download takes no callback, and its outcome
 * goes only to the log.
 */
package cn.evmevex.eyuangame.core.network

import android.content.Context
import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import cn.evmevex.eyuangame.core.internal.DownloadCallback
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import cn.evmevex.support.volley.source.VolleyError
import org.json.JSONException
import org.json.JSONObject

class SdkRequest {

    companion object Singleton {
        /**
         * SYNCHRONIZED ensures that only one SdkRequest is built, even when several threads read
         * instance for the first time at once.
         */
        private val lazyInstance: Lazy<SdkRequest> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SdkRequest() }

        val instance: SdkRequest by lazyInstance
    }

    /**
     * 激活
     */
    fun activate(context: Context, callback: ResponseCallback) {
        val jsonObject = JSONObject()

        try {
            // The activation body holds nothing but route_path.
            jsonObject.put("route_path", "activate")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 登录/第三方登录
     *
     * @param jsonObject request
     */
    fun login(context: Context, jsonObject: JSONObject, callback: ResponseCallback) {

        try {
            // login_type 4 selects member_login, and any other value, such as 1, selects
            // third_plat_login. If login_type is missing or not numeric, getInt throws and no
            // route_path is added, but the request is still posted.
            if (jsonObject.getInt("login_type") == 4) {
                jsonObject.put("route_path", "member_login")
            } else {
                jsonObject.put("route_path", "third_plat_login")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 注册
     */
    fun register(context: Context, jsonObject: JSONObject, callback: ResponseCallback) {

        try {
            // route_path is written into the caller's object, so reusing that object for another
            // call overwrites the previous route.
            jsonObject.put("route_path", "member_register")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 绑定账号
     */
    fun bindMemberUser(context: Context, jsonObject: JSONObject, callback: ResponseCallback) {

        try {
            jsonObject.put("route_path", "bind_member_user")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 绑定手机
     */
    fun bindPhone(context: Context, jsonObject: JSONObject, callback: ResponseCallback) {

        try {
            jsonObject.put("route_path", "bind_phone")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 请求手机验证码
     */
    fun requestPhoneCaptcha(context: Context, jsonObject: JSONObject, callback: ResponseCallback) {

        try {
            jsonObject.put("route_path", "phone_captcha")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 找回密码
     */
    fun forgotPassword(context: Context, jsonObject: JSONObject, callback: ResponseCallback) {

        try {
            jsonObject.put("route_path", "forgot_pwd")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 修改密码
     */
    fun modifyPassword(context: Context, jsonObject: JSONObject, callback: ResponseCallback) {

        try {
            jsonObject.put("route_path", "modify_pwd")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 初始化支付
     */
    fun initPayment(context: Context, chargeInfo: SdkChargeInfo, callback: ResponseCallback) {

        val jsonObject = JSONObject()

        try {
            jsonObject.put("route_path", "iap_init")
            // login_type comes from the shared SdkBackLoginInfo instance and not from chargeInfo,
            // so it is whatever that object holds at the time of the call.
            jsonObject.put("login_type", SdkBackLoginInfo.instance.loginType)
            jsonObject.put("uid", chargeInfo.userId)
            jsonObject.put("role_id", chargeInfo.roleId)
            jsonObject.put("role_name", chargeInfo.roleName)
            jsonObject.put("role_level", chargeInfo.roleLevel)
            jsonObject.put("role_ctime", chargeInfo.roleCTime)
            jsonObject.put("server_id", chargeInfo.serverId)
            jsonObject.put("server_name", chargeInfo.serverName)
            jsonObject.put("amount", chargeInfo.amount)
            jsonObject.put("product_id", chargeInfo.productId)
            jsonObject.put("product_name", chargeInfo.productName)
            jsonObject.put("product_desc", chargeInfo.productDesc)
            jsonObject.put("cp_order_id", chargeInfo.cpOrderId)
            jsonObject.put("cp_ext", chargeInfo.cpExt)
            jsonObject.put("cp_pay_time", chargeInfo.cpPayTime)
            jsonObject.put("cp_pay_sign", chargeInfo.cpPaySign)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 支付通知
     */
    fun notifyPayment(context: Context, orderId: String, originalJson: String, callback: ResponseCallback) {

        val jsonObject = JSONObject()

        try {
            jsonObject.put("route_path", "iap_notify")
            jsonObject.put("order_id", orderId)
            // originalJson is put as a plain string, not as a nested object, so the server
            // receives it as one escaped text value.
            jsonObject.put("iap_notify_data", originalJson)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        VolleyRequest.postByVolley(context, jsonObject, callback)
    }

    /**
     * 下载图片
     */
    fun downloadImage(context: Context, url: String) {
        // This is fire-and-forget. The caller gets no result, and success or failure is only
        // logged by DownloadResponseListener.
        VolleyRequest.downloadImageFile(context, url, DownloadResponseListener())

    }

    private class DownloadResponseListener : DownloadCallback {
        override fun onSuccess(result: String) {
            Logger.d("downloadImageFile onResponse $result")
        }

        override fun onErrorResponse(error: VolleyError) {
            Logger.e("downloadImageFile onErrorResponse")
        }
    }
}
