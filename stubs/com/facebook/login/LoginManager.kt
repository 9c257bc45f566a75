// Stand-in for Facebook login: starts an activity for result carrying a user id and token it makes; the result through CallbackManager logs in
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import java.util.UUID

class LoginManager private constructor() {

    fun logOut() {
        AccessToken.current = null
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        callbackManager ?: return
        callbackManager.handlers[REQUEST_CODE] = { resultCode, data ->
            val userId = data?.getStringExtra("user_id")
            val token = data?.getStringExtra("token")
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel()
            } else if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
                val accessToken = AccessToken(userId, token)
                AccessToken.current = accessToken
                callback.onSuccess(LoginResult(accessToken))
            } else {
                callback.onError(FacebookException("Facebook login failed"))
            }
        }
    }

    /**
     * The permissions argument is ignored; Facebook login would ask the user for those
     * permissions.
     */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent("com.facebook.login.LOGIN").putExtra("user_id", userId)
            .putExtra("token", UUID.randomUUID().toString())
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 64206
        // 设备上的 Facebook 用户，每个进程生成一次
        private val userId = UUID.randomUUID().toString()
        private val manager = LoginManager()
        fun getInstance() = manager
    }
}

class LoginResult(val accessToken: AccessToken)
