/*
 * Forwards each SDK call (setup, login, payment, role reporting, exit, sharing and activity
 * lifecycle events) to one AreaCodeHolder built from the constructor's context. Each method passes
 * its arguments through unchanged with a safe call, so the bridge adds no logic of its own. If the
 * holder were null, every call would do nothing and getCurrentUserId would return an empty string.
 */
package cn.evmevex.eyuangame.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.base.entity.SdkRoleInfo
import cn.evmevex.eyuangame.base.internal.ICallback
import cn.evmevex.eyuangame.base.internal.IInitialize
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder

class SdkBridge(context: Context) {
    /**
     * Nullable only because of the safe-call pattern; it is assigned once in init and never
     * reassigned, so it is non-null for the bridge's whole lifetime.
     */
    private var sdkImpl: AreaCodeHolder? = null

    init {
        if (sdkImpl == null) {
            // The holder gets the context passed to the constructor, not the activity or
            // application passed to later calls.
            sdkImpl = AreaCodeHolder(context)
        }
    }

    fun attachBaseContext(application: Application, context: Context) {
        sdkImpl?.attachBaseContext(application, context)
    }

    fun initApplication(application: Application) {
        sdkImpl?.initApplication(application)
    }

    fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback, initCallback: IInitialize) {
        sdkImpl?.initialize(activity, isLandscape, callback, initCallback)
    }

    fun login(activity: Activity, isAutoLogin: Boolean, callback: ICallback) {
        sdkImpl?.login(activity, isAutoLogin, callback)
    }

    fun logout(activity: Activity, callback: ICallback) {
        sdkImpl?.logout(activity, callback)
    }

    /**
     * isIab is passed through untouched; this class does not branch on the payment mode.
     */
    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, isIab:Boolean, callback: ICallback) {
        sdkImpl?.charge(activity, chargeInfo, isIab, callback)
    }

    fun roleCreate(activity: Activity, roleInfo: SdkRoleInfo) {
        sdkImpl?.roleCreate(activity, roleInfo)
    }

    fun roleLauncher(activity: Activity, roleInfo: SdkRoleInfo) {
        sdkImpl?.roleLauncher(activity, roleInfo)
    }

    fun roleLevelUp(activity: Activity, roleInfo: SdkRoleInfo) {
        sdkImpl?.roleLevelUp(activity, roleInfo)
    }

    fun openExitView(activity: Activity, callback: ICallback) {
        sdkImpl?.openExitView(activity, callback)
    }

    fun onStart(activity: Activity) {
        sdkImpl?.onStart(activity)
    }

    fun onRestart(activity: Activity) {
        sdkImpl?.onRestart(activity)
    }

    fun onResume(activity: Activity) {
        sdkImpl?.onResume(activity)
    }

    fun onPause(activity: Activity) {
        sdkImpl?.onPause(activity)
    }

    fun onStop(activity: Activity) {
        sdkImpl?.onStop(activity)
    }

    fun onDestroy(activity: Activity) {
        sdkImpl?.onDestroy(activity)
    }

    /**
     * requestCode, resultCode and intent go to the holder exactly as the activity received them.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent) {
        sdkImpl?.onActivityResult(activity, requestCode, resultCode, intent)
    }

    fun onNewIntent(activity: Activity, intent: Intent) {
        sdkImpl?.onNewIntent(activity, intent)
    }

    /**
     * The elvis operator covers both a missing holder and a null id from it, so callers always get
     * a non-null String, "" when no user id is available.
     */
    fun getCurrentUserId(): String {
        return sdkImpl?.getCurrentUserId() ?: ""
    }

    fun linkingEvent(context: Context, sdkEvent: SdkEvent) {
        sdkImpl?.linkingEvent(context, sdkEvent)
    }

    fun share(activity: Activity, line: String, tag: String, quote: String, callback: ICallback){
        sdkImpl?.share(activity, line, tag, quote, callback)
    }
}
