// Stand-in for Play services availability: Google Play services are present on this host
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {
    fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS

    companion object {
        private val instance = GoogleApiAvailability()
        fun getInstance() = instance
    }
}

object ConnectionResult {
    const val SUCCESS = 0
}
