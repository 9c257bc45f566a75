/*
 * Checks a good start-up and a logout against the test server of this class. The first test reads
 * both init results, the settings parsed from the server's init reply, and the device parameters
 * sent with the activate request. The second test logs a guest in and out and checks that the user
 * id is cleared.
 */
package com.example.game

import android.graphics.Point
import android.provider.Settings
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder
import cn.evmevex.eyuangame.core.utils.MMKVUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class StartUpTest {
    companion object { @ClassRule @JvmField val server = ServerRule() }

    @Test
    fun startUpParsesConfigAndSendsDeviceParams() {
        val game = Host.initGame()
        assertEquals(GameActivity.Result("initialize", 0, "SDK初始化成功"), game.result("initialize"))
        assertEquals(GameActivity.Result("init", 0, "SDK初始化成功"), game.result("init"))
        val bean = AreaCodeHolder.initBean
        // The privacy page URL is built on the server's base URL.
        assertEquals(server.server.baseUrl + "page/privacy", bean.privacyCfg.url)
        assertEquals(1, bean.floatCfg.switchOn)
        assertEquals(listOf("86", "852", "853", "886"), bean.areaCodeList)
        assertEquals("pre_register_reward", bean.rewardId)

        val sent = server.server.lastRequest("activate")!!
        // The device_id sent must equal the platform's ANDROID_ID for this context.
        assertEquals(Settings.Secure.getString(game.contentResolver, Settings.Secure.ANDROID_ID), sent.getString("device_id"))
        val aid = sent.getString("aid")
        // The aid must be exactly 32 lowercase hex characters, and the same value must be stored
        // under adjust_id.
        assertTrue(aid, aid.matches(Regex("[0-9a-f]{32}")))
        assertEquals(aid, MMKVUtils.instance.mmkv.decodeString("adjust_id"))
        val size = Point().also { game.windowManager.defaultDisplay.getRealSize(it) }
        // The screen is the real display size as width x height, e.g. "1080x1920".
        assertEquals("${size.x}x${size.y}", sent.getString("screen"))
    }

    @Test
    fun logoutClearsTheUserOfTheLogin() {
        val game = Host.initGame()
        Host.loginAsGuest(game)
        // The login result's msg is JSON text, and its uid must match what the game reports.
        val uid = JSONObject(game.result("login")!!.msg).getString("uid")
        assertTrue(uid.isNotEmpty())
        assertEquals(uid, game.userId())
        game.logout()
        assertEquals(GameActivity.Result("logout", 0, "用户登出成功"), game.result("logout"))
        // After logout the game reports an empty user id, not the old one.
        assertEquals("", game.userId())
    }
}
