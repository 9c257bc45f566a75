/*
 * Runs the example game end to end. main reads the port from the game's properties file, starts
 * SdkServer on it and runs ExamplePlay through JUnit. It then stops the server and exits with 0 on
 * success or 1 on any failure. ExamplePlay drives GameActivity through Host in a fixed order:
 * initialize, guest login, user id, role, both charge paths, event, share, exit dialog and logout.
 * Charges come after login because they read the current user id.
 */
package com.example.game

import android.app.Activity
import cn.evmevex.eyuangame.core.impl.center.HybridActivity
import cn.evmevex.eyuangame.core.ui.dialog.TipsDialog
import java.io.File
import java.util.Properties
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import sdkserver.SdkServer

/**
 * Starts the stand-in server where the game's settings point, then plays the game under
 * Robolectric: start-up, login screen (guest), user id, roles, charges, event, share, exit, logout.
 */
fun main() {
    // The server has to be up before the tests run, since the game's host setting points at this
    // port.
    val server = SdkServer().start(hostPort())
    println("[game] SDK server at ${server.baseUrl}")
    // JUnitCore runs ExamplePlay in-process and blocks until it ends; failures are collected in
    // the result, not thrown.
    val result = JUnitCore.runClasses(ExamplePlay::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** The port of YYXX_HOST_URL in the game's settings. */
fun hostPort(): Int {
    val properties = Properties()
    File("examples/assets/yyxx_cfg.properties").inputStream().use { properties.load(it) }
    // The setting must end in ':port', optionally followed by slashes. For example, a value ending
    // ':8080/' gives '8080/', then '8080', then 8080. A value with no port, or with a path after
    // the port, makes toInt throw.
    return properties.getProperty("YYXX_HOST_URL").substringAfterLast(':').trimEnd('/').toInt()
}

/**
 * DeviceApplication stores an Android id in Settings before GameApplication attaches the SDK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class ExamplePlay {
    @Test
    fun play() {
        val game = Host.initGame()
        Host.loginAsGuest(game)
        game.userId()

        game.role()
        game.charge(iab = true)
        // The IAB charge answers asynchronously. Host.waitFor runs the main looper up to 400
        // rounds with 25 ms sleeps, about 10 s, before failing.
        Host.waitFor("charge") { game.result("charge") != null }
        // Without IAB the charge opens HybridActivity; startNext checks that this was the next
        // started activity and sets it up.
        game.charge(iab = false)
        println("[game] charge page -> ${Host.startNext(HybridActivity::class.java).intent.getStringExtra("url")}")

        game.event("tutorial_done")
        game.share()
        // The share started an activity for result; the test answers it with RESULT_OK and the
        // same intent as data, which GameActivity forwards to the SDK.
        val share = shadowOf(game).nextStartedActivityForResult
        shadowOf(game).receiveResult(share.intent, Activity.RESULT_OK, share.intent)
        // Runs the work posted by that result so the share callback can print.
        Host.idle()

        game.exit()
        // Lets the exit dialog appear before its right button is clicked.
        Host.idle()
        (ShadowDialog.getLatestDialog() as TipsDialog).rightButton.performClick()
        game.logout()
        // Printed again to show the id after logout.
        game.userId()
    }
}
