package com.example.game

import android.app.Application
import android.content.Context
import cn.evmevex.eyuangame.core.SdkBridge

/**
 * The game's Application: the SDK is attached before any Activity exists.
 */
open class GameApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        sdk = SdkBridge(base)
        sdk.attachBaseContext(this, base)
    }

    override fun onCreate() {
        super.onCreate()
        sdk.initApplication(this)
    }

    companion object {
        lateinit var sdk: SdkBridge
    }
}
