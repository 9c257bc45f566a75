/*
 * Holds the default MMKV instance for SDK code. init must run before mmkv is read, because the
 * property is lateinit and an earlier read throws. release calls MMKV.onExit but keeps the
 * reference.
 */
package cn.evmevex.eyuangame.core.utils

import android.app.Application
import com.tencent.mmkv.MMKV

/**
 * SDK 的键值存储：initApplication 时初始化，onDestroy 时释放
 */
class MMKVUtils {

    lateinit var mmkv: MMKV
        private set

    fun init(application: Application) {
        MMKV.initialize(application)
        // defaultMMKV() works only after MMKV.initialize, hence this order.
        mmkv = MMKV.defaultMMKV()
    }

    fun release() {
        MMKV.onExit()
    }

    companion object {
        val instance: MMKVUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MMKVUtils() }
    }
}
