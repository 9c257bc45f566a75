/*
 * Checks guest, Google and Facebook logins end to end. signIn opens the login choice dialog,
 * cancels the first sign-in, then completes a second one. assertSent then checks the login type,
 * third-party id and token sent in the third_plat_login request, and that the login result carries
 * a token.
 */
package com.example.game

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.evmevex.eyuangame.core.impl.login.LoginActivity
import cn.evmevex.eyuangame.core.ui.dialog.ChooseLoginDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class ThirdPartyLoginTest {
    companion object {
        @ClassRule @JvmField val server = ServerRule()
    }

    private fun assertSent(type: Int, id: String, token: String, result: GameActivity.Result) {
        assertEquals(0, result.code)
        assertTrue(JSONObject(result.msg).getString("token").isNotEmpty())
        val sent = server.server.lastRequest("third_plat_login")!!
        // Comparing the three fields as one list shows all of them when any one differs.
        assertEquals(listOf(type, id, token), listOf(sent.getInt("login_type"), sent.getString("third_plat_id"), sent.getString("third_plat_token")))
    }

    @Test
    fun guest() {
        val game = Host.initGame()
        Host.loginAsGuest(game)
        // A guest login sends type 0 with an empty id and token.
        assertSent(0, "", "", game.awaitLogin())
    }

    /** A cancelled sign-in answers -1 and brings the dialog back; the next one signs in. */
    private fun signIn(button: (ChooseLoginDialog) -> View, cancelled: String, type: Int, idKey: String, tokenKey: String) {
        val game = Host.initGame()
        game.login()
        val login = shadowOf(Host.startNext(LoginActivity::class.java))
        button(ShadowDialog.getLatestDialog() as ChooseLoginDialog).performClick()
        // Cancelled with an empty intent, so no id or token comes back.
        login.receiveResult(login.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
        assertEquals(GameActivity.Result("login", -1, cancelled), game.awaitLogin())
        val dialog = ShadowDialog.getLatestDialog() as ChooseLoginDialog
        // After a cancel, the choice dialog must be showing again, ready for another try.
        assertTrue(dialog.isShowing)
        button(dialog).performClick()
        val request = login.nextStartedActivityForResult.intent
        // The request intent is returned as the result, so its extras under idKey and tokenKey are
        // the id and token that must be sent.
        login.receiveResult(request, Activity.RESULT_OK, request)
        assertSent(type, request.getStringExtra(idKey)!!, request.getStringExtra(tokenKey)!!, game.awaitLogin())
    }

    @Test
    fun google() = signIn({ it.typeGoogle }, "Google登录异常", 3, "account_id", "id_token")

    @Test
    fun facebook() = signIn({ it.typeFacebook }, "Facebook登录取消", 1, "user_id", "token")
}
