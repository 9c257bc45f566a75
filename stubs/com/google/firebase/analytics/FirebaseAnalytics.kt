// Stand-in for Firebase Analytics: records every event in FirebaseAnalytics.logged instead of sending it
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        logged += name to params
    }

    object Event {
        const val SIGN_UP = "sign_up"
    }

    object Param {
        const val PRICE = "price"
    }

    companion object {
        // (事件名, 参数)
        val logged = mutableListOf<Pair<String, Bundle?>>()
    }
}
