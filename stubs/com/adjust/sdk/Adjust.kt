// Stand-in for Adjust attribution: makes an adid once per process and hands it to the config's attribution listener; records lifecycle calls in Adjust.logged
package com.adjust.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

object Adjust {
    private val adid = UUID.randomUUID().toString().replace("-", "")
    val logged = mutableListOf<String>()

    fun onCreate(config: AdjustConfig) {
        logged += "onCreate"
        // 像真实 SDK 一样，归因结果稍后在主线程送达
        Handler(Looper.getMainLooper()).post { config.attributionListener?.onAttributionChanged(AdjustAttribution(adid)) }
    }

    fun onResume() {
        logged += "onResume"
    }

    fun onPause() {
        logged += "onPause"
    }
}

class AdjustConfig(context: Context) {
    internal var attributionListener: OnAttributionChangedListener? = null

    fun setOnAttributionChangedListener(listener: OnAttributionChangedListener) {
        attributionListener = listener
    }
}

fun interface OnAttributionChangedListener {
    fun onAttributionChanged(attribution: AdjustAttribution)
}

class AdjustAttribution(val adid: String)
