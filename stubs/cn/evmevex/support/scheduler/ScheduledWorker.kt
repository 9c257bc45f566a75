// Replacement for the maker's support library: runs one task at a fixed rate; usable again after cancel.
package cn.evmevex.support.scheduler

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ScheduledWorker(threads: Int) {
    // daemon threads: an idle worker doesn't keep the process alive
    private val executor = Executors.newScheduledThreadPool(threads) { Thread(it).apply { isDaemon = true } }
    private var future: ScheduledFuture<*>? = null

    /** Replaces the running schedule, if any */
    fun invokeAtFixedRate(task: Runnable, initialDelay: Long, period: Long, unit: TimeUnit) {
        cancel()
        future = executor.scheduleAtFixedRate(task, initialDelay, period, unit)
    }

    fun cancel() {
        future?.cancel(false)
        future = null
    }
}
