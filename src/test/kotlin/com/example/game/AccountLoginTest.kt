/*
 * Exercises the account login screen against the rule's server: register and sign-in, refused
 * input, the saved-accounts drop-down, password reset through a bound phone, and the agreement
 * dialog and checkbox. The top-level helpers look up views by resource name and open the form past
 * the choose-login dialog. They also fill and submit a tab, and wait for the game's login
 * callback, removing it so the next wait sees only a new one. register chains these helpers and
 * also waits until the session is saved, so later steps can read it.
 */
package com.example.game

import android.app.Activity
import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.evmevex.eyuangame.core.impl.login.LoginActivity
import cn.evmevex.eyuangame.core.impl.login.LoginPagerAdapter
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.eyuangame.core.ui.EventEditText
import cn.evmevex.eyuangame.core.ui.dialog.AgreementDialog
import cn.evmevex.eyuangame.core.ui.dialog.ChooseLoginDialog
import cn.evmevex.eyuangame.core.ui.dialog.ForgetPwdDialog
import cn.evmevex.eyuangame.core.utils.SessionUtils
import cn.evmevex.support.ResUtils
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Resolves an id by its resource name through ResUtils; the find helpers below use it for views,
 * activities and dialogs.
 */
private fun id(name: String) = ResUtils.getResId(RuntimeEnvironment.getApplication(), name, "id")
fun <T : View> View.find(name: String): T = findViewById(id(name))
fun <T : View> Activity.find(name: String): T = findViewById(id(name))
fun <T : View> Dialog.find(name: String): T = findViewById(id(name))
/**
 * The account and password inputs are EventEditText wrappers; text is set and read on their inner
 * editText.
 */
fun View.field(name: String) = find<EventEditText>(name).editText
/** A drop-down's rows (the dividers lie between them). */
val ViewGroup.rows get() = (0 until childCount step 2).map { getChildAt(it) }
/** The login form's visibility. */
val LoginActivity.form get() = find<View>("yyxx_cl_login").visibility

/** The game's login call, past the choose-login dialog (if it shows) to the form. */
fun openForm(game: GameActivity): LoginActivity {
    game.login()
    // Once LoginActivity has started, a ChooseLoginDialog that is showing is answered with its
    // account option. When no such dialog shows, the null checks make this step do nothing.
    val login = Host.startNext(LoginActivity::class.java)
    (ShadowDialog.getLatestDialog() as? ChooseLoginDialog)?.takeIf { it.isShowing }?.typeAccount?.performClick()
    return login
}

/** Selects a tab (0 login, 1 register) and gives its page. */
fun LoginActivity.page(tab: Int): View {
    find<TabLayout>("yyxx_tl").getTabAt(tab)!!.select()
    // Idling lets the tab change reach the ViewPager before its current fragment is read.
    Host.idle()
    // The page is the view of the adapter's current fragment, which matches the selected tab only
    // after the idle above.
    return (find<ViewPager>("yyxx_vp").adapter as LoginPagerAdapter).currentFragment!!.requireView()
}

fun LoginActivity.submit(tab: Int, name: String, pwd: String) = page(tab).run {
    field("yyxx_eet_account").setText(name)
    field("yyxx_eet_pwd").setText(pwd)
    // Tab 0 submits with the login button, and any other tab submits with the register button.
    find<View>(if (tab == 0) "yyxx_btn_launcher" else "yyxx_btn_register").performClick()
}

/** The game's next login callback (taken off its list). */
fun GameActivity.awaitLogin(): GameActivity.Result {
    Host.waitFor("login") { result("login") != null }
    // Removing the result stops it from satisfying the next awaitLogin call.
    return result("login")!!.also { results.remove(it) }
}

/** A new account through the register tab; its session saved. Gives the callback's data. */
fun register(game: GameActivity, name: String): JSONObject {
    openForm(game).submit(1, name, "pass123")
    val result = game.awaitLogin()
    assertEquals(0, result.code)
    // The session is saved separately from the callback, so the helper waits until the newest
    // saved session carries this name.
    Host.waitFor("session") { SessionUtils.instance.getLastSession(game)?.userName == name }
    // The callback's msg is JSON, and callers read uid and token from it.
    return JSONObject(result.msg)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class AccountLoginTest {
    companion object {
        @ClassRule @JvmField val server = ServerRule()
    }

    /**
     * The rule's server records requests, captchas and reset passwords for the assertions.
     */
    private val sdkServer get() = server.server

    @Test
    fun registerThenSignInWithTheSavedAccount() {
        val game = Host.initGame()
        val account = register(game, "player01")
        assertTrue(account.getString("token").isNotEmpty())
        assertEquals("pass123", sdkServer.lastRequest("member_register")!!.getString("pwd"))
        // Registration saves a session with loginType 4.
        assertEquals(4, SessionUtils.instance.getLastSession(game)!!.loginType)

        val login = openForm(game)
        val page = login.page(0)
        assertEquals(View.VISIBLE, login.form)
        // The account field is prefilled from the last saved session. The password is never typed
        // here, yet member_login still receives pass123 and the same uid comes back.
        assertEquals("player01", page.field("yyxx_eet_account").text.toString())
        page.find<View>("yyxx_btn_launcher").performClick()
        val result = game.awaitLogin()
        assertEquals(account.getString("uid"), JSONObject(result.msg).getString("uid"))
        assertEquals("pass123", sdkServer.lastRequest("member_login")!!.getString("pwd"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun badInputIsRefused() {
        val game = Host.initGame()
        register(game, "player02")
        val login = openForm(game)
        // Each malformed form is refused with a toast before anything is sent. Only the wrong but
        // well-formed password reaches member_login, and it comes back as -1 with "登录校验异常".
        login.submit(0, "ab", "pass123")
        assertEquals("账号须为6-18位字母或数字", ShadowToast.getTextOfLatestToast())
        login.submit(0, "player02", "12")
        assertEquals("密码须为6-18位字母或数字", ShadowToast.getTextOfLatestToast())
        login.submit(1, "player 03", "pass123")
        assertEquals("账号须为6-18位字母或数字", ShadowToast.getTextOfLatestToast())
        login.submit(0, "player02", "wrong12")
        assertEquals(GameActivity.Result("login", -1, "登录校验异常"), game.awaitLogin())
        assertEquals("wrong12", sdkServer.lastRequest("member_login")!!.getString("pwd"))
        login.submit(0, "player02", "pass123")
        assertEquals(0, game.awaitLogin().code)
        // the refused forms reached neither the server nor the game
        assertEquals(emptyList<Any>(), game.results.filter { it.call == "login" })
        // The last register request is still player02's, so the register form with a space in the
        // name was never sent.
        assertEquals("player02", sdkServer.lastRequest("member_register")!!.getString("uname"))
    }

    @Test
    fun savedAccountsDropDown() {
        val game = Host.initGame()
        register(game, "player04")
        register(game, "player05")
        val page = openForm(game).page(0)
        val arrow = page.find<EventEditText>("yyxx_eet_account").rightImageView
        // The right image of the account field is the arrow that opens the saved-account list.
        arrow.performClick()
        assertEquals(View.VISIBLE, page.find<View>("yyxx_rl_account_list").visibility)
        val rows = page.find<LinearLayout>("yyxx_ll_account_list").rows
        // Rows list the saved accounts newest first.
        assertEquals(listOf("player05", "player04"), rows.map { it.find<TextView>("yyxx_tv_name").text.toString() })
        // Picking a row fills both fields from that session and closes the list.
        rows[1].performClick()
        assertEquals("player04", page.field("yyxx_eet_account").text.toString())
        assertEquals("pass123", page.field("yyxx_eet_pwd").text.toString())
        assertEquals(View.GONE, page.find<View>("yyxx_rl_account_list").visibility)
        // Deleting player05's row removes its session, and with one account left the arrow is
        // hidden.
        rows[0].find<View>("yyxx_iv_delete").performClick()
        assertEquals(listOf("player04"), SessionUtils.instance.getRecentSessions(game).map { it.userName })
        assertEquals(View.GONE, arrow.visibility)
    }

    @Test
    fun forgotPasswordWithTheBoundPhone() {
        val game = Host.initGame()
        val uid = register(game, "player06").getString("uid")
        // Binds phone 61234567 with area 852 to the new uid through the server's captcha, so the
        // reset below has a phone to compare against. bindPhone answers 1 on success.
        answer { SdkRequest.instance.requestPhoneCaptcha(game, JSONObject().put("area_code", "852").put("phone_number", "61234567"), it) }
        assertEquals(1, answer { SdkRequest.instance.bindPhone(game, JSONObject().put("uid", uid).put("phone_number", "61234567")
            .put("sms_code", sdkServer.lastCaptcha("61234567")), it) }.code)

        val login = openForm(game)
        login.page(0).find<View>("yyxx_tv_forget").performClick()
        val dialog = ShadowDialog.getLatestDialog() as ForgetPwdDialog
        // The forgot-password dialog hides the login form while it is showing.
        assertEquals(View.GONE, login.form)
        dialog.accountInput.editText.setText("player06")
        dialog.phoneInput.editText.setText("69999999")
        dialog.confirmButton.performClick()
        // An area code must be picked first; until then nothing is sent, as the null forgot_pwd
        // request below confirms.
        assertEquals("请选择区号", ShadowToast.getTextOfLatestToast())
        dialog.areaArrow.performClick()
        dialog.find<LinearLayout>("yyxx_ll_area_list").rows.first { it.find<TextView>("yyxx_tv_area").text == "852" }.performClick()
        assertEquals("852", dialog.areaText.text)
        assertNull(sdkServer.lastRequest("forgot_pwd"))
        dialog.confirmButton.performClick()
        // A phone that differs from the bound one is refused by the server, and the dialog stays
        // open for another try.
        Host.waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "手机号与账号绑定的不一致" }
        assertTrue(dialog.isShowing)
        dialog.phoneInput.editText.setText("61234567")
        dialog.confirmButton.performClick()
        Host.waitFor("reset") { ShadowToast.getTextOfLatestToast() == "密码已重置，新密码已通过短信发送至绑定手机" }
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, login.form)
        // The server keeps the new password it sent by SMS; signing in with it returns the same
        // uid.
        val pwd = sdkServer.lastResetPassword("player06")!!
        login.submit(0, "player06", pwd)
        assertEquals(uid, JSONObject(game.awaitLogin().msg).getString("uid"))
        // the sign-in keeps the new password for the next time
        Host.waitFor("session") { SessionUtils.instance.getLastSession(game)!!.pwd == pwd }
    }

    @Test
    fun agreementFromBothTabs() {
        val game = Host.initGame()
        val login = openForm(game)
        // 页面只随标签切换，不随滑动
        assertFalse(login.find<ViewPager>("yyxx_vp").onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        for (tab in 0..1) {
            val page = login.page(tab)
            page.find<View>("yyxx_tv_agreement").performClick()
            val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
            // A positive width means the window was given an explicit pixel size, not MATCH_PARENT
            // or WRAP_CONTENT, which are negative.
            assertTrue(dialog.window!!.attributes.width > 0)
            val web = dialog.find<FrameLayout>("yyxx_webview_container").getChildAt(0) as WebView
            // Both tabs load the privacy page under the server's base URL.
            assertEquals(sdkServer.baseUrl + "page/privacy", shadowOf(web).lastLoadedUrl)
            assertEquals(View.GONE, login.form)
            dialog.ivReturn.performClick()
            assertFalse(dialog.isShowing)
            assertEquals(View.VISIBLE, login.form)
            // 取消勾选协议后不登录、不注册
            page.find<View>("yyxx_iv_check").performClick()
            // Resetting toasts ensures the checked toast comes from this submit and not from an
            // earlier pass of the loop.
            ShadowToast.reset()
            login.submit(tab, "player07", "pass123")
            assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast())
        }
    }
}
