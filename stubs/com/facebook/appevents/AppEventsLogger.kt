// Stand-in for Facebook app events: records every event in AppEventsLogger.logged instead of sending it
package com.facebook.appevents

import android.app.Application
import android.content.Context
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor() {
    fun logEvent(eventName: String) {
        logged += eventName to null
    }

    fun logEvent(eventName: String, valueToSum: Double) {
        logged += eventName to valueToSum
    }

    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency) {
        logged += "fb_mobile_purchase" to "$purchaseAmount ${currency.currencyCode}"
    }

    companion object {
        // (事件名, 值)
        val logged = mutableListOf<Pair<String, Any?>>()

        fun newLogger(context: Context) = AppEventsLogger()

        /**
         * Only records the event; Facebook's activateApp also starts automatic activation and
         * deactivation logging.
         */
        fun activateApp(application: Application) {
            logged += "fb_mobile_activate_app" to null
        }
    }
}
