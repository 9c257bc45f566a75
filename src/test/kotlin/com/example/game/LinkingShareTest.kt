/*
 * Checks what the SDK forwards to the Facebook and Firebase event loggers, and how it answers a
 * share. All tests in the class use the test server that ServerRule keeps running. One test logs
 * in as a guest, checks the names both loggers recorded, and sends one game event. It then checks
 * that the stored adjust_id goes out as aid. The other test feeds three share results and reads
 * the game's answer to each.
 */
package com.example.game

import android.app.Activity
import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.core.utils.MMKVUtils
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class LinkingShareTest {
    companion object {
        /**
         * As a class rule it starts one server before the first test and stops it after the last,
         * so every test here talks to the same server.
         */
        @ClassRule @JvmField val server = ServerRule()
    }

    @Test
    fun sdkAndGameEventsReachBothLoggersAndAidReachesRequests() {
        val game = Host.initGame()
        Host.loginAsGuest(game)
        // SDK 自己的事件：打开、选择登录页、注册、登录
        listOf("open_app", "choose_login_page", "fb_mobile_complete_registration", "login_success_quick")
            .forEach { name -> assertTrue(name, AppEventsLogger.logged.any { it.first == name }) }
        // Registration shows up under a different name in each logger:
        // fb_mobile_complete_registration in the Facebook list above, sign_up here.
        listOf("open_app", "choose_login_page", "sign_up", "login_success_quick")
            .forEach { name -> assertTrue(name, FirebaseAnalytics.logged.any { it.first == name }) }
        // 游戏事件：Facebook 记标准事件名，Firebase 记事件名
        GameApplication.sdk.linkingEvent(game, SdkEvent().apply {
            eventName = "level_up"; standard = true; fbAliasName = "fb_mobile_level_achieved"
        })
        // last() makes the game event the newest entry, so anything logged after it fails the
        // check. With standard set, Facebook gets fbAliasName while Firebase keeps eventName.
        assertEquals("fb_mobile_level_achieved", AppEventsLogger.logged.last().first)
        assertEquals("level_up", FirebaseAnalytics.logged.last().first)

        val aid = MMKVUtils.instance.mmkv.decodeString("adjust_id")
        assertFalse(aid.isNullOrEmpty())
        // The same stored id must go with both activation and the guest's third-party login
        // request.
        assertEquals(aid, server.server.lastRequest("activate")!!.getString("aid"))
        assertEquals(aid, server.server.lastRequest("third_plat_login")!!.getString("aid"))
    }

    @Test
    fun shareAnswersByTheShareResult() {
        val game = Host.startGame().get()
        listOf(Activity.RESULT_OK to GameActivity.Result("share", 0, "分享成功"),
            Activity.RESULT_CANCELED to GameActivity.Result("share", -1, "分享取消"),
            Activity.RESULT_FIRST_USER to GameActivity.Result("share", -1, "分享失败")).forEach { (code, answer) ->
            game.share()
            val request = shadowOf(game).nextStartedActivityForResult
            // No share screen ever runs: the test answers the started request itself and passes
            // the request intent back as the result data.
            shadowOf(game).receiveResult(request.intent, code, request.intent)
            Host.idle()
            // RESULT_FIRST_USER stands for a code that is neither OK nor cancelled; it gets -1
            // like a cancel but with its own message.
            assertEquals(answer, game.result("share"))
        }
    }
}
