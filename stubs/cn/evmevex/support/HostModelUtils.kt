// Replacement for the maker's support library: the host model from the game's settings.
package cn.evmevex.support

import android.content.Context
import java.io.IOException
import java.util.Properties

object HostModelUtils {
    /** YYXX_HOST_MODEL of assets/yyxx_cfg.properties; 3 when absent or not a number */
    fun getHostModel(context: Context): Int = try {
        val properties = Properties()
        context.assets.open("yyxx_cfg.properties").use { properties.load(it) }
        properties.getProperty("YYXX_HOST_MODEL")?.trim()?.toIntOrNull() ?: 3
    } catch (e: IOException) {
        3
    }
}
