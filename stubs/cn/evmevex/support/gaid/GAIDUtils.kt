// Stand-in for the maker's support library's Google advertising id: there is no Google Play services here, so it never has an id (the caller then uses the Android id).
package cn.evmevex.support.gaid

import android.content.Context

object GAIDUtils {
    fun initGoogleAdid(context: Context, callback: (Int, String) -> Unit) {
        callback(-1, "谷歌框架不可用，没有广告ID")
    }

    fun getGoogleAdid(): String = ""
}
