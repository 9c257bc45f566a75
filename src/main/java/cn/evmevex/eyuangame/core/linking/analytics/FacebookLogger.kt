/*
 * Forwards the SDK's open, login, sign-up, purchase and custom events to the Facebook app events
 * logger as one SdkComponent. init must run first: it creates fbLogger and sets isInitialized, and
 * an MMKV flag makes sure open_app is sent only on the first launch that finds the flag unset.
 * Every logging method and activateApp return early with an error log until init has run. Login,
 * sign-up and charge also need a non-empty userId from SdkBackLoginInfo. A charge sends a one-time
 * first_purchase event, guarded by a second MMKV flag, and then a purchase every time.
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

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger

import java.math.BigDecimal
import java.util.Currency

class FacebookLogger : SdkComponent {

    /**
     * Set only by init, on both of its paths; checking it lets calls made before init be dropped
     * with an error log instead of touching the unset fbLogger.
     */
    private var isInitialized: Boolean = false
    /**
     * Reading this lateinit before init assigns it would throw, which the isInitialized checks
     * prevent.
     */
    private lateinit var fbLogger: AppEventsLogger

    override fun init(application: Application) {
        // Turns on SDK debug output and app-event logging behaviour before the logger is created.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        fbLogger = AppEventsLogger.newLogger(application)
        // Once facebook_activities is stored as true, later launches skip open_app but still mark
        // the component initialized.
        if (MMKVUtils.instance.mmkv.decodeBool("facebook_activities")) {
            isInitialized = true
            return
        }
        fbLogger.logEvent("open_app")
        Logger.d("facebook log open app success")
        // Written only after open_app has been passed to the logger.
        MMKVUtils.instance.mmkv.encode("facebook_activities", true)
        isInitialized = true
    }

    override fun logLogin(context: Context) {
        if (!isInitialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        // User-bound events need a logged-in user; a null or empty userId sends nothing.
        if (TextUtils.isEmpty(SdkBackLoginInfo.instance.userId)) {
            Logger.e("facebook log failed , user is null")
            return
        }
        // Types 0, 1, 3 and 4 each map to one event; any other value, such as 2, sends nothing and
        // logs no error.
        when (SdkBackLoginInfo.instance.loginType) {
            0 -> {
                fbLogger.logEvent("login_success_quick")
                Logger.d("facebook log guest login success")
            }

            1 -> {
                fbLogger.logEvent("login_success_fb")
                Logger.d("facebook log facebook login success")
            }

            3 -> {
                fbLogger.logEvent("login_success_google")
                Logger.d("facebook log google login success")
            }

            4 -> {
                fbLogger.logEvent("login_success_account")
                Logger.d("facebook log account login success")
            }
        }
    }

    override fun logSignUp(context: Context) {
        if (!isInitialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        if (TextUtils.isEmpty(SdkBackLoginInfo.instance.userId)) {
            Logger.e("facebook log failed , user is null")
            return
        }
        // The registration event is sent under this fixed name with no parameters.
        fbLogger.logEvent("fb_mobile_complete_registration")
        Logger.d("facebook log sign up success")
    }

    override fun logCharge(context: Context, amount: Int) {
        if (!isInitialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        if (TextUtils.isEmpty(SdkBackLoginInfo.instance.userId)) {
            Logger.e("facebook log failed , user is null")
            return
        }
        // The flag is kept per install, not per user; the value is amount divided by 100, so 1999
        // is sent as 19.99.
        if (!MMKVUtils.instance.mmkv.decodeBool("facebook_first_purchase")) {
            fbLogger.logEvent(
                "first_purchase",
                amount.toDouble() / 100
            )
            Logger.d("facebook log first charge success")
            MMKVUtils.instance.mmkv.encode("facebook_first_purchase", true)
        }
        // Runs for every charge, including the first, so a first charge produces two events; the
        // currency is always USD.
        fbLogger.logPurchase(
            BigDecimal.valueOf(amount.toDouble() / 100),
            Currency.getInstance("USD")
        )
        Logger.d("facebook log charge success")
    }

    override fun activateApp(activity: Activity) {
        if (!isInitialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        // Activation is passed the activity's Application, not the Activity itself.
        AppEventsLogger.activateApp(activity.application)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun logSdkEvent(context: Context, sdkEvent: SdkEvent) {
        if (!isInitialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        // Unlike login, sign-up and charge, no userId is required here.
        fbLogger.logEvent(sdkEvent.eventName)
        Logger.d("facebook log sdk event ${sdkEvent.eventName} success")
    }

    override fun logExtEvent(context: Context, sdkEvent: SdkEvent) {
        if (!isInitialized) {
            Logger.e("facebook log failed , component initialize failed")
            return
        }
        // For standard events, only aliases in this list pass through unchanged; any other alias
        // becomes an empty string before the call below.
        if (sdkEvent.standard) {
            val name = when (sdkEvent.fbAliasName) {
                "fb_mobile_level_achieved" -> {
                    "fb_mobile_level_achieved"
                }

                "fb_mobile_achievement_unlocked" -> {
                    "fb_mobile_achievement_unlocked"
                }

                "fb_mobile_rate" -> {
                    "fb_mobile_rate"
                }

                "fb_mobile_search" -> {
                    "fb_mobile_search"
                }

                "fb_mobile_add_to_cart" -> {
                    "fb_mobile_add_to_cart"
                }

                "fb_mobile_initiated_checkout" -> {
                    "fb_mobile_initiated_checkout"
                }

                "fb_mobile_add_to_wishlist" -> {
                    "fb_mobile_add_to_wishlist"
                }

                "fb_mobile_tutorial_completion" -> {
                    "fb_mobile_tutorial_completion"
                }

                "fb_mobile_spent_credits" -> {
                    "fb_mobile_spent_credits"
                }

                else -> {
                    ""
                }
            }
            fbLogger.logEvent(name)
        } else {
            // Non-standard events use eventName directly; the debug line below prints eventName
            // even when an alias was sent.
            fbLogger.logEvent(sdkEvent.eventName)
        }
        Logger.d("facebook log ext event ${sdkEvent.eventName} success")
    }
}
