/*
 * One countdown shared by the whole process, ticking on the main looper. The first tick runs at
 * once on the caller's thread, and later ticks are posted one second apart.
 */
package cn.evmevex.eyuangame.core.utils

import android.os.Handler
import android.os.Looper

/**
 * 共享倒计时：start(seconds) 立即回调 seconds，之后每秒减一，到 0 为止
 */
class SmsCountdown private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private var listener: CountdownListener? = null
    /**
     * Seconds still to report; each tick reports the value before decrementing it.
     */
    private var left = 0

    var isRunning = false
        private set

    companion object {
        val instance: SmsCountdown by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SmsCountdown() }
    }

    interface CountdownListener {
        fun onTick(timeLeft: Int)
    }

    private val tick = object : Runnable {
        override fun run() {
            // For start(3), ticks report 3, 2, 1 and 0 at 0, 1, 2 and 3 seconds, then isRunning
            // turns false. start(0), or a negative value, reports once and ends. With a null
            // listener the report is skipped but the count goes on.
            listener?.onTick(left)
            if (left <= 0) {
                isRunning = false
                return
            }
            left--
            handler.postDelayed(this, 1000)
        }
    }

    fun start(seconds: Int, listener: CountdownListener) {
        // Removes any pending tick first, so a restart never leaves two chains running.
        stop()
        this.listener = listener
        left = seconds
        isRunning = true
        tick.run()
    }

    /**
     * Does not reset the count; passing null detaches a screen while the countdown continues.
     */
    fun setListener(listener: CountdownListener?) {
        this.listener = listener
    }

    fun stop() {
        // No final onTick is sent, and left keeps its value.
        handler.removeCallbacks(tick)
        isRunning = false
    }
}
