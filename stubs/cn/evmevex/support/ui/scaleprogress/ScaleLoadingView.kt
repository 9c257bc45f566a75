// Replacement for the maker's support library: a loading bar of `count` bars in two alternating colours that grow and shrink in a loop.
package cn.evmevex.support.ui.scaleprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

class ScaleLoadingView(
    context: Context,
    private val w: Int,
    private val h: Int,
    private val count: Int,
    color1: Int,
    color2: Int,
) : View(context) {
    private val paints = listOf(color1, color2).map { Paint(Paint.ANTI_ALIAS_FLAG).apply { color = it } }
    private var frame = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(w, h)

    override fun onDraw(canvas: Canvas) {
        val slot = width.toFloat() / count
        for (i in 0 until count) {
            // the bar at frame % count is full size, the ones behind it smaller
            val scale = 1f - 0.7f * ((frame - i).mod(count)) / count
            val halfW = slot * 0.4f * scale
            val halfH = height * 0.5f * scale
            val cx = slot * (i + 0.5f)
            canvas.drawRect(cx - halfW, height / 2f - halfH, cx + halfW, height / 2f + halfH, paints[i % 2])
        }
        frame++
        postInvalidateDelayed(120)
    }
}
