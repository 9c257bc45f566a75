/*
 * Checks the auto-login dialog after a registration. It shows the saved account with a 2 second
 * count and hides the form, then signs in with the saved password once the main looper advances 2
 * seconds. A second auto-login is cancelled with the switch button, which brings back the form.
 * Advancing 3 seconds afterwards opens no new dialog.
 */
package com.example.game

import android.os.Looper
import android.view.View
import cn.evmevex.eyuangame.core.impl.login.LoginActivity
import cn.evmevex.eyuangame.core.ui.dialog.AutoLoginDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class AutoLoginTest {
    companion object {
        @ClassRule @JvmField val server = ServerRule()
    }

    @Test
    fun autoLoginCountsDownThenSignsInOrSwitches() {
        val game = Host.initGame()
        val uid = register(game, "player07").getString("uid")
        game.login(auto = true)
        val login = Host.startNext(LoginActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as AutoLoginDialog
        assertEquals("player07", dialog.tvAccount.text.toString())
        assertEquals("(2s)", dialog.tvNum.text.toString())
        assertEquals(View.GONE, login.form)
        // Advancing the main looper's clock by 2 seconds runs the countdown to its end, which
        // starts the sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(uid, JSONObject(game.awaitLogin().msg).getString("uid"))
        assertEquals("pass123", server.server.lastRequest("member_login")!!.getString("pwd"))
        assertFalse(dialog.isShowing)

        game.login(auto = true)
        val again = Host.startNext(LoginActivity::class.java)
        val next = ShadowDialog.getLatestDialog() as AutoLoginDialog
        // The switch button closes the dialog and shows the login form instead of signing in.
        next.btnSwitch.performClick()
        assertFalse(next.isShowing)
        assertEquals(View.VISIBLE, again.form)
        // 3 seconds is past the 2 second count, so a countdown still running would have started
        // the sign-in by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // no sign-in started: it would have shown its loading dialog
        assertTrue(ShadowDialog.getLatestDialog() === next)
    }
}
