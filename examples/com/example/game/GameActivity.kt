/*
 * The example game's screen. Each public call builds its data and hands it to the SDK from
 * GameApplication.sdk, with a callback tagged by the call's name. Each callback prints its answer
 * and appends it to results, where result(call) lets Host poll for the latest answer. Each
 * lifecycle method runs super first and then forwards to the SDK, and onActivityResult passes
 * activity results back to it.
 */
package com.example.game

import android.app.Activity
import android.content.Intent
import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.base.entity.SdkRoleInfo
import cn.evmevex.eyuangame.base.internal.ICallback
import cn.evmevex.eyuangame.base.internal.IInitialize

/**
 * The game's screen: forwards its lifecycle to the SDK, offers the game's calls and prints every
 * callback (kept in results too).
 */
open class GameActivity : Activity() {
    /**
     * One entry per callback invocation; call is the tag given to callback(), such as "charge".
     */
    data class Result(val call: String, val code: Int, val msg: String)

    /**
     * Grows with every callback and is not cleared in this class, so a repeated call adds another
     * entry.
     */
    val results = mutableListOf<Result>()
    /**
     * Read on each use. The value is a lateinit set when the Application attaches, so reading it
     * earlier throws.
     */
    private val sdk get() = GameApplication.sdk

    /**
     * Returns the latest answer for that tag, or null before any has arrived. After two charges it
     * returns the second.
     */
    fun result(call: String) = results.lastOrNull { it.call == call }

    /**
     * ICallback and IInitialize declare the same onResult(Int, String), so one override serves
     * both.
     */
    private fun callback(call: String) = object : ICallback, IInitialize {
        override fun onResult(code: Int, msg: String) {
            println("[game] $call -> ($code, $msg)")
            results += Result(call, code, msg)
        }
    }

    /**
     * Passes two callbacks, tagged "initialize" and "init"; Host.initGame waits only on
     * "initialize".
     */
    fun initSdk(landscape: Boolean = true) = sdk.initialize(this, landscape, callback("initialize"), callback("init"))

    fun login(auto: Boolean = false) = sdk.login(this, auto, callback("login"))

    fun logout() = sdk.logout(this, callback("logout"))

    /**
     * The quotes make an empty id visible as ''.
     */
    fun userId() = sdk.getCurrentUserId().also { println("[game] userId -> '$it'") }

    fun role(): SdkRoleInfo {
        val role = SdkRoleInfo().apply { roleId = "r1"; roleName = "勇者"; roleLevel = "1"; serverId = "s1"; serverName = "一服" }
        sdk.roleCreate(this, role)
        sdk.roleLauncher(this, role)
        // The same object is mutated, so the returned role has level "2".
        sdk.roleLevelUp(this, role.apply { roleLevel = "2" })
        return role
    }

    /**
     * userId is read from the SDK when the call is made, so a user must already be logged in.
     * cpOrderId takes the current millisecond, so calls made in different milliseconds get
     * different ids.
     */
    fun charge(iab: Boolean, productId: String = "gem_60") = sdk.charge(this, SdkChargeInfo().apply {
        userId = sdk.getCurrentUserId(); roleId = "r1"; roleName = "勇者"; roleLevel = "2"; serverId = "s1"; serverName = "一服"
        amount = 99; this.productId = productId; productName = "60 宝石"; cpOrderId = "cp${System.currentTimeMillis()}"
    }, iab, callback("charge"))

    fun exit() = sdk.openExitView(this, callback("exit"))

    fun event(name: String) = sdk.linkingEvent(this, SdkEvent().apply { eventName = name })

    fun share() = sdk.share(this, "https://game.example/invite", "#game", "一起来玩", callback("share"))

    override fun onStart() { super.onStart(); sdk.onStart(this) }
    override fun onRestart() { super.onRestart(); sdk.onRestart(this) }
    override fun onResume() { super.onResume(); sdk.onResume(this) }
    override fun onPause() { super.onPause(); sdk.onPause(this) }
    override fun onStop() { super.onStop(); sdk.onStop(this) }
    override fun onDestroy() { super.onDestroy(); sdk.onDestroy(this) }
    override fun onNewIntent(intent: Intent) { super.onNewIntent(intent); sdk.onNewIntent(this, intent) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data Intent is replaced with an empty one before it reaches the SDK.
        sdk.onActivityResult(this, requestCode, resultCode, data ?: Intent())
    }
}
