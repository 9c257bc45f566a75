// Replacement for the maker's support library: device id and network state.
package cn.evmevex.support.device

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings

object DeviceInfoUtils {
    fun getAndroidDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
