// Replacement for the maker's support library: looks up resources by name.
package cn.evmevex.support

import android.content.Context

object ResUtils {
    fun getResId(context: Context?, name: String, type: String): Int =
        context!!.resources.getIdentifier(name, type, context.packageName)

    fun getResString(context: Context, name: String): String = context.getString(getResId(context, name, "string"))
}
