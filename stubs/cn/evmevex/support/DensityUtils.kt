// Replacement for the maker's support library: dp to px and screen sizes.
package cn.evmevex.support

import android.app.Activity
import android.content.Context
import android.graphics.Point

object DensityUtils {
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** [width, height] of the display in px */
    fun getHeightAndWidth(context: Context): IntArray =
        context.resources.displayMetrics.let { intArrayOf(it.widthPixels, it.heightPixels) }

    /** The whole screen, bars included, e.g. "1080x1920" */
    fun getResolutionByFullScreen(activity: Activity): String {
        val size = Point()
        activity.windowManager.defaultDisplay.getRealSize(size)
        return "${size.x}x${size.y}"
    }
}
