// Stand-in for the Facebook SDK core: SDK flags, the current access token, and CallbackManager routing activity results
package com.facebook

import android.content.Intent

object FacebookSdk {
    var debugEnabled = false
        private set
    val loggingBehaviors = mutableSetOf<LoggingBehavior>()

    // 真实 SDK 在应用启动时自动初始化
    fun isInitialized() = true

    fun setIsDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    fun addLoggingBehavior(behavior: LoggingBehavior) {
        loggingBehaviors += behavior
    }
}

enum class LoggingBehavior { APP_EVENTS }

class AccessToken(private val userId: String, private val token: String) {
    fun getUserId() = userId
    fun getToken() = token

    companion object {
        /**
         * Kept only in memory, so it is null after a restart, whereas the Facebook SDK restores
         * the cached token from storage.
         */
        internal var current: AccessToken? = null
        fun getCurrentAccessToken() = current
    }
}

class CallbackManager private constructor() {
    // requestCode -> (resultCode, data)，由 LoginManager / ShareDialog 登记
    internal val handlers = mutableMapOf<Int, (Int, Intent?) -> Unit>()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        handlers[requestCode]?.invoke(resultCode, data) != null

    object Factory {
        fun create() = CallbackManager()
    }
}

interface FacebookCallback<in RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException?)
}

class FacebookException(message: String) : RuntimeException(message)
