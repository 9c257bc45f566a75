// Replacement for the maker's support library: the debug switch from a settings file in the app's assets.
package cn.evmevex.support.hawkeye

import android.content.Context
import java.io.IOException
import java.util.Properties

object OwnDebugUtils {
    /** true when key is "true" in assets/fileName; a properties file has no sections, so section is unused */
    fun isOwnDebug(context: Context, fileName: String, section: String, key: String): Boolean = try {
        val properties = Properties()
        context.assets.open(fileName).use { properties.load(it) }
        properties.getProperty(key, "").trim() == "true"
    } catch (e: IOException) {
        false
    }
}
