/*
 * Drives the member centre screen as a logged-in guest. It finds views by resource name, types
 * into fields and taps buttons, then checks the latest toast and the requests the test server
 * recorded. Each test starts with guestInMemberCentre, and bindAccount has to run before any step
 * that needs a member account. refused proves that a bad form never leaves the device, and submit
 * waits for the effect of a reply. memberLogin checks the outcome by logging in through SdkRequest
 * directly.
 */
package com.example.game

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.evmevex.eyuangame.core.impl.center.MemberActivity
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.eyuangame.core.ui.EventEditText
import cn.evmevex.eyuangame.core.utils.SessionUtils
import cn.evmevex.eyuangame.core.utils.SmsCountdown
import cn.evmevex.support.ResUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class MemberCentreTest {
    companion object { @ClassRule @JvmField val server = ServerRule() }

    private lateinit var m: MemberActivity
    private lateinit var uid: String
    /**
     * Derived from the guest's uid, e.g. uid "1024" gives "user1024", so each run binds a name the
     * server has not seen for another user.
     */
    private val uname get() = "user$uid"

    private fun view(id: String): View? = m.findViewById(ResUtils.getResId(m, id, "id"))
    /**
     * isShown is true only when the view and all its ancestors are visible; a view that is not
     * found counts as not shown.
     */
    private fun shown(id: String) = view(id)?.isShown == true
    private fun type(id: String, text: String) = (view(id) as EventEditText).editText.setText(text)
    private fun tap(id: String) {
        // Asserting visibility first makes a tap on a hidden control fail the test instead of
        // clicking something the user could not reach. idle then runs the work the click posted.
        assertTrue("$id shown", shown(id))
        view(id)!!.performClick()
        Host.idle()
    }
    /**
     * This is the newest toast of the whole test, so an earlier toast with the same text would
     * also pass a later check.
     */
    private val toast get() = ShadowToast.getTextOfLatestToast()

    /** Taps confirm on a form with a bad field: a toast, and nothing reaches the server. */
    private fun refused(route: String, tip: String) {
        val before = server.server.lastRequest(route)
        tap("yyxx_btn_confirm")
        assertEquals(tip, toast)
        // assertSame compares the recorded request object by identity, so any new request on the
        // route fails, even one with equal content. When nothing was recorded before, both values
        // are null.
        assertSame(before, server.server.lastRequest(route))
    }

    private fun submit(what: String, done: () -> Boolean) {
        tap("yyxx_btn_confirm")
        // Unlike refused, this waits until done holds, i.e. until the server's reply has changed
        // the screen or the toast.
        Host.waitFor(what, done)
    }

    /** A guest logged in; the member entry of the float menu opened. */
    private fun guestInMemberCentre() {
        val game = Host.initGame()
        Host.loginAsGuest(game)
        // The uid is read before the centre opens, because uname and the checks after login depend
        // on it.
        uid = game.userId()
        MemberActivity.start(game)
        m = Host.startNext(MemberActivity::class.java)
        Host.idle()
    }

    private fun bindAccount(pwd: String) {
        tap("yyxx_cl_bind_account")
        type("yyxx_eet_account", uname)
        type("yyxx_eet_pwd", pwd)
        // The phone row shows only once the guest has an account, so its appearance marks the end
        // of the bind.
        submit("bind account") { shown("yyxx_cl_bind_phone") }
    }

    /**
     * Logs in with login_type 4, account name and password, and returns the server's ResultInfo
     * once answer sees it. Code 1 marks success in the checks below.
     */
    private fun memberLogin(pwd: String) =
        answer { SdkRequest.instance.login(m, JSONObject().put("login_type", 4).put("uname", uname).put("pwd", pwd), it) }

    @Test
    fun guestBindsAnAccount() {
        guestInMemberCentre()
        assertTrue(shown("yyxx_cl_bind_account"))
        assertFalse(shown("yyxx_cl_bind_phone"))
        assertFalse(shown("yyxx_cl_modify_pwd"))

        tap("yyxx_cl_bind_account")
        type("yyxx_eet_account", "ab1")
        type("yyxx_eet_pwd", "pass123")
        // "ab1" is too short for an account name, so the tip comes from the device and no bind
        // request is sent.
        refused("bind_member_user", "账号须为6-18位字母或数字")
        type("yyxx_eet_account", uname)
        type("yyxx_eet_pwd", "12")
        refused("bind_member_user", "密码须为6-18位字母或数字")
        type("yyxx_eet_pwd", "pass123")
        submit("bind account") { shown("yyxx_cl_bind_phone") }

        assertEquals("绑定账号成功", toast)
        assertFalse(shown("yyxx_cl_bind_account"))
        assertTrue(shown("yyxx_cl_modify_pwd"))
        // Logging in with the new account returns the guest's own uid, so binding kept the same
        // user.
        assertEquals(uid, JSONObject(memberLogin("pass123").data).getString("uid"))
    }

    @Test
    fun memberBindsAPhone() {
        guestInMemberCentre()
        bindAccount("pass123")
        val phone = "13812345678"
        tap("yyxx_cl_bind_phone")
        assertFalse(shown("yyxx_cl_tips"))

        val captchaSent = server.server.lastRequest("phone_captcha")
        type("yyxx_eet_phone", phone)
        tap("yyxx_btn_captcha")
        // The area code has to be picked before the phone number is checked.
        assertEquals("请选择区号", toast)
        pickArea("852")
        assertEquals("852", (view("yyxx_tv_area") as TextView).text.toString())
        type("yyxx_eet_phone", "12345")
        tap("yyxx_btn_captcha")
        assertEquals("手机号格式错误", toast)
        // Neither refusal above sent a captcha request.
        assertSame(captchaSent, server.server.lastRequest("phone_captcha"))
        type("yyxx_eet_phone", phone)
        tap("yyxx_btn_captcha")
        Host.waitFor("captcha") { toast == "验证码已发送" }
        // The picked area code is sent with the captcha request.
        assertEquals("852", server.server.lastRequest("phone_captcha")!!.getString("area_code"))

        refused("bind_phone", "请输入验证码")
        type("yyxx_eet_captcha", server.server.lastCaptcha(phone)!!)
        submit("bind phone") { shown("yyxx_cl_bind_phone") }
        assertEquals(phone, JSONObject(memberLogin("pass123").data).getString("phone_num"))
        tap("yyxx_cl_bind_phone")
        assertFalse(shown("yyxx_ll_group1"))
        // The masked number keeps the first three and last three digits of 13812345678, giving
        // 138xxxx678.
        assertEquals("已绑定手机：138xxxx678", (view("yyxx_tv_tips2") as TextView).text.toString())
    }

    private fun pickArea(code: String) {
        tap("yyxx_iv_arrow")
        val rows = view("yyxx_ll_area_list") as ViewGroup
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as? TextView)?.text == code }.performClick()
    }

    @Test
    fun leavingBeforeAReplyOrTheCountdownEnds() {
        // 绑定账号、修改密码、请求验证码：请求未答就离开
        guestInMemberCentre()
        // SmsCountdown is one shared instance; stopping it means this test starts with no
        // countdown running.
        SmsCountdown.instance.stop()
        tap("yyxx_cl_bind_account")
        type("yyxx_eet_account", uname)
        type("yyxx_eet_pwd", "pass123")
        view("yyxx_btn_confirm")!!.performClick()
        // performClick without idle, then back at once, so the page is gone before the reply
        // arrives.
        m.onBackPressed()
        // 答复照样存下会话；会员中心重开后按已绑定显示
        Host.waitFor("bind account") { SessionUtils.instance.getLastSession(m)?.userName == uname }
        MemberActivity.start(m)
        m = Host.startNext(MemberActivity::class.java)
        Host.idle()
        tap("yyxx_cl_modify_pwd")
        type("yyxx_eet_old_pwd", "pass123")
        type("yyxx_eet_new_pwd", "pass456")
        val sent = server.server.lastRequest("modify_pwd")
        view("yyxx_btn_confirm")!!.performClick()
        m.onBackPressed()
        // Compared by identity, because the new modify request may carry the same fields as an
        // earlier one.
        Host.waitFor("modify password") { server.server.lastRequest("modify_pwd") !== sent }
        assertEquals(1, memberLogin("pass456").code)

        val phone = "13812345679"
        tap("yyxx_cl_bind_phone")
        pickArea("852")
        type("yyxx_eet_phone", phone)
        view("yyxx_btn_captcha")!!.performClick()
        m.onBackPressed()
        Host.waitFor("captcha") { server.server.lastCaptcha(phone) != null }

        // 倒计时未完就离开
        tap("yyxx_cl_bind_phone")
        pickArea("852")
        type("yyxx_eet_phone", phone)
        tap("yyxx_btn_captcha")
        Host.waitFor("captcha") { toast == "验证码已发送" }
        m.onBackPressed()
        // Advances the main looper's clock by 61 s, so countdown ticks posted in that span run
        // after the page has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(shown("yyxx_cl_bind_phone"))
    }

    @Test
    fun memberChangesPassword() {
        guestInMemberCentre()
        bindAccount("pass123")
        tap("yyxx_cl_modify_pwd")
        type("yyxx_eet_old_pwd", "12")
        type("yyxx_eet_new_pwd", "pass456")
        // An old password that is too short is refused before the new one is checked.
        refused("modify_pwd", "旧密码须为6-18位字母或数字")
        type("yyxx_eet_old_pwd", "pass123")
        // "p 4" is three characters and has a space, so it fails both the length rule and the
        // letters-or-digits rule.
        type("yyxx_eet_new_pwd", "p 4")
        refused("modify_pwd", "新密码须为6-18位字母或数字")
        type("yyxx_eet_old_pwd", "wrong123")
        type("yyxx_eet_new_pwd", "pass456")
        // A wrong but valid-looking old password does reach the server, which answers with an
        // error toast.
        submit("wrong old password") { toast == "原密码错误" }
        type("yyxx_eet_old_pwd", "pass123")
        submit("modify password") { shown("yyxx_cl_modify_pwd") }

        assertEquals("密码修改成功", toast)
        // After the change, the old password no longer logs in and the new one does.
        assertNotEquals(1, memberLogin("pass123").code)
        assertEquals(1, memberLogin("pass456").code)
    }
}
