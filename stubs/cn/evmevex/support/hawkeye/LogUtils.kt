// Replacement for the maker's support library: logcat output, d and i only in debug.
package cn.evmevex.support.hawkeye

import android.util.Log

object LogUtils {
    @JvmField
    var DEBUG = false

    fun d(tag: String, msg: String) {
        if (DEBUG) Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (DEBUG) Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
