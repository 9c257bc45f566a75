/*
 * Sends the SDK's open, login, sign-up, purchase and custom events to Firebase Analytics through
 * the shared Firebase.analytics instance, with the same guards as the Facebook tracker. init sends
 * open_app once, keyed on the firebase_activities MMKV flag, and always sets isInitialized; until
 * then every logging method returns early with an error log. Login, sign-up and charge also need a
 * non-empty userId. A charge sends first_purchase once and ecommerce_purchase every time, each
 * with a price string. activateApp and the activity callbacks do nothing.
 */
package cn.evmevex.eyuangame.core.linking.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils

import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import cn.evmevex.eyuangame.core.internal.SdkComponent
import cn.evmevex.eyuangame.core.utils.MMKVUtils

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

class FirebaseLogger : SdkComponent {

    /**
     * This flag is the only state; there is no logger field, and each call goes through
     * Firebase.analytics.
     */
    private var isInitialized: Boolean = false

    /**
     * The application argument is not used; only the stored flag decides whether open_app is sent.
     */
    override fun init(application: Application) {
        if (MMKVUtils.instance.mmkv.decodeBool("firebase_activities")) {
            isInitialized = true
            return
        }
        // A null bundle sends the event with no parameters.
        Firebase.analytics.logEvent("open_app", null)
        Logger.d("firebase log open app success")
        MMKVUtils.instance.mmkv.encode("firebase_activities", true)
        isInitialized = true
    }

    override fun logLogin(context: Context) {
        if (!isInitialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        if (TextUtils.isEmpty(SdkBackLoginInfo.instance.userId)) {
            Logger.e("firebase log failed , user is null")
            return
        }
        // Uses the same loginType mapping as the Facebook tracker. Unlisted values log nothing.
        when (SdkBackLoginInfo.instance.loginType) {
            0 -> {
                Firebase.analytics.logEvent("login_success_quick", null)
                Logger.d("firebase log guest login success")
            }

            1 -> {
                Firebase.analytics.logEvent("login_success_fb", null)
                Logger.d("firebase log facebook login success")
            }

            3 -> {
                Firebase.analytics.logEvent("login_success_google", null)
                Logger.d("firebase log google login success")
            }

            4 -> {
                Firebase.analytics.logEvent("login_success_account", null)
                Logger.d("firebase log account login success")
            }
        }
    }

    override fun logSignUp(context: Context) {
        if (!isInitialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        if (TextUtils.isEmpty(SdkBackLoginInfo.instance.userId)) {
            Logger.e("firebase log failed , user is null")
            return
        }
        // Sign-up uses Firebase's standard SIGN_UP name rather than a custom one.
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, null)
        Logger.d("firebase log sign up success")
    }

    override fun logCharge(context: Context, amount: Int) {
        if (!isInitialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        if (TextUtils.isEmpty(SdkBackLoginInfo.instance.userId)) {
            Logger.e("firebase log failed , user is null")
            return
        }
        // The price is amount divided by 100 and turned into a string, so 1999 becomes "19.99" and
        // 100 becomes "1.0"; the flag is per install.
        if (!MMKVUtils.instance.mmkv.decodeBool("firebase_first_purchase")) {
            Firebase.analytics.logEvent("first_purchase") {
                param(
                    FirebaseAnalytics.Param.PRICE,
                    (amount.toDouble() / 100).toString()
                )
            }
            Logger.d("firebase log first charge success")
            MMKVUtils.instance.mmkv.encode("firebase_first_purchase", true)
        }
        // Sent for every charge, including the first, with only a price parameter and no currency.
        Firebase.analytics.logEvent("ecommerce_purchase") {
            param(
                FirebaseAnalytics.Param.PRICE,
                (amount.toDouble() / 100).toString()
            )
        }
        Logger.d("firebase log charge success")
    }

    /**
     * Firebase needs no activation step here, so this is left empty.
     */
    override fun activateApp(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun logSdkEvent(context: Context, sdkEvent: SdkEvent) {
        if (!isInitialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        // No userId check and no parameters are used here.
        Firebase.analytics.logEvent(sdkEvent.eventName, null)
        Logger.d("firebase log sdk event ${sdkEvent.eventName} success")
    }

    override fun logExtEvent(context: Context, sdkEvent: SdkEvent) {
        if (!isInitialized) {
            Logger.e("firebase log failed , component initialize failed")
            return
        }
        // Unlike the Facebook tracker, the standard flag and fbAliasName are ignored, so eventName
        // is always sent.
        Firebase.analytics.logEvent(sdkEvent.eventName, null)
        Logger.d("firebase log ext event ${sdkEvent.eventName} success")
    }
}
