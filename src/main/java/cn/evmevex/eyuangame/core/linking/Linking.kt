/*
 * Fans each SDK event out to a fixed list of components. init starts Adjust with a listener that
 * reports the attribution id, then builds the Facebook and Firebase components and initializes
 * each one. The other methods loop over that list. Before init, or after release empties it, the
 * loops do nothing, though onResume and onPause still call Adjust.
 */
package cn.evmevex.eyuangame.core.linking

import android.app.Activity
import android.app.Application
import android.content.Context
import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.core.internal.SdkComponent
import cn.evmevex.eyuangame.core.linking.analytics.FacebookLogger
import cn.evmevex.eyuangame.core.linking.analytics.FirebaseLogger
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig

/**
 * 归因（Adjust）与统计组件（Facebook、Firebase）的统一入口
 */
class Linking {

    /**
     * Empty until init; release empties it again, and a second init builds new components.
     */
    private var components: List<SdkComponent> = emptyList()

    interface OnAdjustIdReadListener {
        fun onAdjustIdRead(adjustId: String)
    }

    fun init(application: Application, listener: OnAdjustIdReadListener) {
        val config = AdjustConfig(application)
        // The listener receives the adid each time attribution changes.
        config.setOnAttributionChangedListener { listener.onAdjustIdRead(it.adid) }
        Adjust.onCreate(config)

        components = listOf(FacebookLogger(), FirebaseLogger())
        // Facebook comes before Firebase, and every loop in this class follows that order.
        components.forEach { it.init(application) }
    }

    fun onInitialized(activity: Activity) = components.forEach { it.activateApp(activity) }

    fun onRegister(activity: Activity) = components.forEach { it.logSignUp(activity) }

    fun onLogin(activity: Activity) = components.forEach { it.logLogin(activity) }

    fun onPurchase(activity: Activity, amount: Int) = components.forEach { it.logCharge(activity, amount) }

    fun onResume(activity: Activity) {
        Adjust.onResume()
        components.forEach { it.onActivityResumed(activity) }
    }

    fun onPause(activity: Activity) {
        Adjust.onPause()
        components.forEach { it.onActivityPaused(activity) }
    }

    fun release() {
        components = emptyList()
    }

    fun trackEvent(context: Context, sdkEvent: SdkEvent) {
        // SDK 自己页面发出的是 SDK 事件，其余是游戏事件
        val fromSdk = context.javaClass.name.startsWith("cn.evmevex.eyuangame.core.")
        components.forEach { if (fromSdk) it.logSdkEvent(context, sdkEvent) else it.logExtEvent(context, sdkEvent) }
    }

    companion object {
        val instance: Linking by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Linking() }
    }
}
