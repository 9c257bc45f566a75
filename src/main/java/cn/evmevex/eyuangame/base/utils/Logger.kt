/*
 * Log output under one fixed tag, plus a debug-only file log. initZap must run before logHandler,
 * because logHandler writes only once the file is set.
 */
package cn.evmevex.eyuangame.base.utils

import android.app.Application
import cn.evmevex.support.hawkeye.LogUtils
import java.io.File

/**
 * SDK 日志：i/d/e 输出到 logcat，logHandler 在调试状态下把网络日志追加到应用目录的 yyxx_log.txt
 */
object Logger {
    private const val TAG = "EYuanGameSdk"
    private var logFile: File? = null

    fun initZap(application: Application) {
        logFile = File(application.filesDir, "yyxx_log.txt")
    }

    fun i(msg: String) = LogUtils.i(TAG, msg)

    fun d(msg: String) = LogUtils.d(TAG, msg)

    fun e(msg: String) = LogUtils.e(TAG, msg)

    /**
     * Writes nothing when LogUtils.DEBUG is false or before initZap. appendText adds no newline,
     * so callers must include their own separators.
     */
    fun logHandler(msg: String) {
        if (LogUtils.DEBUG) {
            logFile?.appendText(msg)
        }
    }
}
