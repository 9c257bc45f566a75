// Stand-in for the Firebase Analytics Kotlin extensions: Firebase.analytics and logEvent(name) { param(key, value) }
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val analyticsInstance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = analyticsInstance

fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) =
    logEvent(name, ParametersBuilder().apply(block).bundle)

class ParametersBuilder {
    val bundle = Bundle()

    // Strings only here; Firebase's builder also takes Long, Double, Bundle.
    fun param(key: String, value: String) = bundle.putString(key, value)
}
