/*
 * A ViewPager whose touch paging stays off until scrollEnabled is set to true. While it is
 * disabled, both touch hooks return false, so swipes are neither intercepted nor consumed and
 * child views still receive them.
 */
package cn.evmevex.eyuangame.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 滑动由 scrollEnabled 控制的ViewPager
 */
class NoScrollViewPager : ViewPager {

    var scrollEnabled = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // The && short-circuits, so super is not called at all while scrolling is disabled.
        return this.scrollEnabled && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return this.scrollEnabled && super.onInterceptTouchEvent(ev)
    }
}
