package com.example.game

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import cn.evmevex.eyuangame.core.impl.floatball.FloatCenterService
import cn.evmevex.eyuangame.core.impl.login.LoginActivity
import cn.evmevex.eyuangame.core.ui.dialog.ChooseLoginDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

/**
 * The Android system's part under Robolectric: it registers the SDK's service, starts the
 * activities that the SDK asks for and runs the main looper while the SDK works.
 */
object Host {
    private val app get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(what: String, done: () -> Boolean) {
        repeat(400) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun startGame(): ActivityController<GameActivity> {
        val intent = Intent(app, FloatCenterService::class.java)
        val service = Robolectric.buildService(FloatCenterService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, FloatCenterService::class.java), service.onBind(intent))
        return Robolectric.buildActivity(GameActivity::class.java).setup()
    }

    /** The game started and the SDK initialized. */
    fun initGame(controller: ActivityController<GameActivity> = startGame()): GameActivity {
        val game = controller.get()
        game.initSdk()
        waitFor("initialize") { game.result("initialize") != null }
        return game
    }

    /** The game's login call answered by a guest sign-in on the SDK's choose-login dialog. */
    fun loginAsGuest(game: GameActivity): LoginActivity {
        game.login()
        val login = startNext(LoginActivity::class.java)
        (ShadowDialog.getLatestDialog() as ChooseLoginDialog).typeGuest.performClick()
        waitFor("login") { game.result("login") != null }
        return login
    }

    fun <T : Activity> startNext(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        check(intent.component?.className == cls.name) { "started $intent, not ${cls.name}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}

/**
 * The game's Application on a device: Robolectric's device has no Android id, a real one has.
 */
class DeviceApplication : GameApplication() {
    override fun attachBaseContext(base: Context) {
        Settings.Secure.putString(base.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().take(16))
        super.attachBaseContext(base)
    }
}
