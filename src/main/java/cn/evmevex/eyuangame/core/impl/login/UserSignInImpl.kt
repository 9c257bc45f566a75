/*
 * Signs a user in through Facebook, Google, guest or name-and-password, or registers a new
 * account, and has the backend check each result. Every sign-in path builds a JSON body with a
 * login_type (0 guest, 1 Facebook, 3 Google, 4 password) and passes it to userLoginVerify. That
 * method shows a loading dialog, calls SdkRequest.login, fills the shared SdkBackLoginInfo
 * singleton from the reply, saves a Session on an IO coroutine and reports through LoginCallback.
 * The owning activity must forward its onActivityResult here, because both the Facebook and the
 * Google sign-in results arrive that way.
 */
package cn.evmevex.eyuangame.core.impl.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.base.utils.ParamsUtils
import cn.evmevex.eyuangame.core.entity.ResultInfo
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import cn.evmevex.eyuangame.core.entity.Session
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.eyuangame.core.ui.dialog.LoadingDialog
import cn.evmevex.eyuangame.core.utils.SessionUtils
import cn.evmevex.support.hawkeye.ToastUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

//1.登录
//２．向后台发送登录验证
class UserSignInImpl(
    private val activity: LoginActivity,
    private val callback: LoginCallback
) {

    /**
     * Created once per instance. It must be the same object given to registerCallback and fed in
     * onActivityResult, or Facebook results never reach the registered callback.
     */
    private var callbackManager: CallbackManager? = CallbackManager.Factory.create()
    /**
     * Holds at most one dialog: showLoading replaces it and dismissLoading sets it back to null.
     */
    private var loadingDialog: LoadingDialog? = null
    private var googleClient: GoogleSignInClient? = null

    init {
        // requestIdToken with this web client id is what makes account.idToken available later in
        // handleGoogleResult, where it is sent as third_plat_token.
        val webClientId = ParamsUtils.getGoogleClientId(activity)
        val gso: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId) // 这里是web client id
                .requestId()
                .requestProfile()
                .build()
        googleClient = GoogleSignIn.getClient(activity, gso)
    }


    //Facebook登录
    fun loginWithFacebook(activity: Activity) {
        if (!FacebookSdk.isInitialized()) {
            callback.onError("Facebook SDK 初始化失败")
        }
        // Logging out first clears the current AccessToken, so the id and token read in onSuccess
        // come from this login.
        LoginManager.getInstance().logOut()
        //注册回调监听
        LoginManager.getInstance().registerCallback(callbackManager, object :
            FacebookCallback<LoginResult?> {
            // Id and token are read from the global current AccessToken rather than from result.
            // If either is null, JSONObject.put leaves that key out of the body.
            override fun onSuccess(result: LoginResult?) {
                // When result is null, neither method of LoginCallback is called and no request is
                // sent.
                if (result != null) {
                    try {
                        val loginParams = JSONObject()
                        loginParams.put("login_type", 1)
                        loginParams.put(
                            "third_plat_id",
                            AccessToken.getCurrentAccessToken()?.getUserId()
                        )
                        loginParams.put(
                            "third_plat_token",
                            AccessToken.getCurrentAccessToken()?.getToken()
                        )
                        userLoginVerify(activity, loginParams)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onError("Facebook登录异常")
                    }
                }
            }

            override fun onCancel() {
                callback.onError("Facebook登录取消")
            }

            override fun onError(error: FacebookException?) {
                error?.let {
                    Logger.e("FBLogin onError error : ${it.message}")
                }
                callback.onError("Facebook登录失败")
            }
        })

        /**
         * public_profile 获取用户公开信息
         */
        LoginManager.getInstance().logInWithReadPermissions(
            activity, Collections.singletonList("public_profile")
        )
    }

    //Google登录
    fun loginWithGoogle(activity: Activity) {
        // Any status other than SUCCESS ends with a toast and onError, and no sign-in intent is
        // started.
        val googleApi = GoogleApiAvailability.getInstance()
        val statusCode: Int = googleApi.isGooglePlayServicesAvailable(activity)
        if (statusCode != ConnectionResult.SUCCESS) {
            ToastUtils.toastInfo(activity, "Google Services is not available for this device")
            callback.onError("谷歌登录服务不可用，登录失败")
            return
        }
        googleClient?.let { client ->
            client.signOut()
            val signInIntent = client.signInIntent
            // Request code 10000 is the value onActivityResult checks to route the reply to
            // handleGoogleResult.
            activity.startActivityForResult(signInIntent, 10000)
        }
    }


    /**
     * getResult throws ApiException when Google sign-in failed or was cancelled. Both the API
     * failure and a JSON failure report the same message.
     */
    private fun handleGoogleResult(intent: Intent) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        try {
            val account = task.getResult(ApiException::class.java)
            val email = account?.email
            Logger.d("$email")
            try {
                val loginParams = JSONObject()
                loginParams.put("login_type", 3)
                // account.id becomes the third-party id and account.idToken the token. For
                // example, a successful Google reply produces a body with login_type 3 plus both
                // values.
                loginParams.put("third_plat_id", account?.id)
                loginParams.put("third_plat_token", account?.idToken)
                userLoginVerify(activity, loginParams)
            } catch (e: JSONException) {
                e.printStackTrace()
                callback.onError("Google登录异常")
            }
        } catch (e: ApiException) {
            e.printStackTrace()
            callback.onError("Google登录异常")
        }
    }


    //游客登录
    fun loginAsGuest(activity: Activity) {
        try {
            // The third-party keys are still sent, empty, so the body has the same keys as the
            // Facebook and Google requests.
            val loginParams = JSONObject()
            loginParams.put("login_type", 0)
            loginParams.put("third_plat_id", "")
            loginParams.put("third_plat_token", "")
            userLoginVerify(activity, loginParams)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onError("游客登录异常")
        }
    }



    //账号密码登录
    fun loginWithPassword(context: Context, userName: String, pwd: String) {
        try {
            // Type 4 carries uname and pwd instead of third-party keys. userLoginVerify reads
            // these two keys back to store them in the Session.
            val loginParams = JSONObject()
            loginParams.put("login_type", 4)
            loginParams.put("uname", userName)
            loginParams.put("pwd", pwd)
            userLoginVerify(context, loginParams)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onError("用户登录异常")
        }
    }


    /**
     * Follows the same reply handling as userLoginVerify but calls SdkRequest.register. It fixes
     * loginType to 4 and stores the given name and password in the Session.
     */
    fun userRegister(context: Context, userName: String, pwd: String) {
        try {
            // The dialog is shown before the request is built. The outer catch dismisses it if
            // anything up to the register call throws.
            showLoading(context)
            val loginParams = JSONObject()
            loginParams.put("login_type", 4)
            loginParams.put("uname", userName)
            loginParams.put("pwd", pwd)
            //请求后台注册账号
            SdkRequest.instance.register(context, loginParams, object : ResponseCallback {
                override fun onResponse(resultInfo: ResultInfo) {
                    dismissLoading()
                    // Success requires code 1 and non-empty data. Any other reply ends in the
                    // generic registration error.
                    if (resultInfo.code == 1 && !TextUtils.isEmpty(resultInfo.data)) {
                        //拿到后台返回信息
                        try {
                            val resultObj = JSONObject(resultInfo.data)
                            // getString and getInt throw JSONException when a key is missing,
                            // which leads to onError. Fields set before the missing key stay
                            // written, though. For example, if phone_num is absent, userId, token
                            // and both flags are already updated in SdkBackLoginInfo.
                            SdkBackLoginInfo.instance.userId = resultObj.getString("uid")
                            SdkBackLoginInfo.instance.token = resultObj.getString("token")
                            // The flags arrive as ints: 1 maps to true and any other value to
                            // false.
                            SdkBackLoginInfo.instance.isRegUser = resultObj.getInt("is_reg_user") == 1
                            SdkBackLoginInfo.instance.hasBindAccount = resultObj.getInt("has_bind_account") == 1
                            SdkBackLoginInfo.instance.phoneNum = resultObj.getString("phone_num")
                            SdkBackLoginInfo.instance.loginType = 4

                            val session = Session()
                            session.userId = SdkBackLoginInfo.instance.userId
                            session.loginType = SdkBackLoginInfo.instance.loginType
                            session.userName = userName
                            session.pwd = pwd
                            // The save runs on an IO coroutine that is not awaited, so onSuccess
                            // can fire before the session is written.
                            GlobalScope.launch(Dispatchers.IO) {
                                Logger.d("with io coroutines do save session")
                                SessionUtils.instance.saveSession(context, session)
                            }
                            // The caller receives the whole shared SdkBackLoginInfo serialized by
                            // toJson, not just the fields set here.
                            callback.onSuccess(SdkBackLoginInfo.instance.toJson())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onError("用户注册异常")
                        }
                    } else {
                        callback.onError("用户注册异常")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            dismissLoading()
            callback.onError("用户注册异常")
        }
    }


    //上传登录信息，通过后台校验是否可用
    private fun userLoginVerify(context: Context, loginParams: JSONObject) {
        // A new dialog replaces any earlier one, so two overlapping logins still leave at most one
        // dialog on screen.
        showLoading(context)
        //请求后台校验登录信息
        SdkRequest.instance.login(context, loginParams, object : ResponseCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                // The dialog is closed on every reply, before the data is checked.
                dismissLoading()
                if (resultInfo.code == 1 && !TextUtils.isEmpty(resultInfo.data)) {
                    //拿到后台返回信息
                    try {
                        val resultObj = JSONObject(resultInfo.data)
                        SdkBackLoginInfo.instance.userId = resultObj.getString("uid")
                        SdkBackLoginInfo.instance.token = resultObj.getString("token")
                        SdkBackLoginInfo.instance.isRegUser = resultObj.getInt("is_reg_user") == 1
                        SdkBackLoginInfo.instance.hasBindAccount = resultObj.getInt("has_bind_account") == 1
                        SdkBackLoginInfo.instance.phoneNum = resultObj.getString("phone_num")
                        // loginType is copied from the request body rather than the reply. A
                        // Google login, for example, stores 3.
                        SdkBackLoginInfo.instance.loginType = loginParams.getInt("login_type")

                        val session = Session()
                        session.userId = SdkBackLoginInfo.instance.userId
                        session.loginType = SdkBackLoginInfo.instance.loginType
                        // Only password logins keep credentials. For types 0, 1 and 3, userName
                        // and pwd keep whatever Session starts with.
                        if (session.loginType == 4) {
                            session.userName = loginParams.getString("uname")
                            session.pwd = loginParams.getString("pwd")
                        }
                        GlobalScope.launch(Dispatchers.IO) {
                            Logger.d("with io coroutines do save session")
                            SessionUtils.instance.saveSession(context, session)
                        }
                        callback.onSuccess(SdkBackLoginInfo.instance.toJson())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onError("登录校验异常")
                    }
                } else {
                    callback.onError("登录校验异常")
                }

            }
        })
    }



    /**
     * Any previous dialog is dismissed and dropped first, then a new one is built on the caller's
     * context.
     */
    private fun showLoading(context: Context) {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            loadingDialog = null
        }
        loadingDialog = LoadingDialog(context, "")
        loadingDialog?.show()
    }


    /**
     * Does nothing when no dialog is held, so it can run on every response.
     */
    private fun dismissLoading() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            loadingDialog = null
        }
    }


    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent) {
        // Every result goes to the Facebook CallbackManager first. The Google handler runs only
        // for request code 10000.
        callbackManager?.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 10000) {
            handleGoogleResult(intent)
        }
    }


    /**
     * onSuccess receives SdkBackLoginInfo serialized by toJson. onError receives a short message
     * naming which step failed.
     */
    interface LoginCallback {
        fun onSuccess(data: String)
        fun onError(message: String)
    }
}
