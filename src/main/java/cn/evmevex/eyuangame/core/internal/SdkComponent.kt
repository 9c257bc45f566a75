/*
 * Lists the calls an analytics component must answer: setup with the Application, login, sign-up
 * and charged-amount events, app activation, activity resume and pause, and SdkEvent records split
 * into SDK and extension events.
 */
package cn.evmevex.eyuangame.core.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import cn.evmevex.eyuangame.base.entity.SdkEvent

/**
 * An analytics component that Linking hands every event to.
 */
interface SdkComponent {
    fun init(application: Application)
    fun logLogin(context: Context)
    fun logSignUp(context: Context)
    fun logCharge(context: Context, amount: Int)
    fun activateApp(activity: Activity)
    fun onActivityResumed(activity: Activity)
    fun onActivityPaused(activity: Activity)
    fun logSdkEvent(context: Context, sdkEvent: SdkEvent)
    fun logExtEvent(context: Context, sdkEvent: SdkEvent)
}
