// Replacement for the maker's support library: resizes the content to the visible frame when the soft keyboard shows (Android bug 5497).
package cn.evmevex.support

import android.app.Activity
import android.graphics.Rect
import android.widget.FrameLayout

object AndroidBug5497Workaround {
    fun assistActivity(activity: Activity) {
        val child = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
        var previous = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            child.getWindowVisibleDisplayFrame(frame)
            val usable = frame.bottom - frame.top
            if (usable != previous) {
                val total = child.rootView.height
                // a keyboard takes more than a quarter of the screen
                child.layoutParams.height = if (total - usable > total / 4) usable else total
                child.requestLayout()
                previous = usable
            }
        }
    }
}
