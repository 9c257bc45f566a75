/*
 * Checks that init, login and charge are all refused when start-up fails. The first case is a game
 * whose assets hold no settings file; the second is a game whose server was stopped before it
 * started. Both answer every call with -1 and a message.
 */
package com.example.game

import android.content.res.AssetManager
import android.content.res.Resources
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The game's calls refused when start-up fails; the server of this class is stopped halfway. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class StartUpRefusalTest {
    companion object { @ClassRule @JvmField val server = ServerRule() }

    /** A game whose package has no yyxx_cfg.properties. */
    class NoCfgGame : GameActivity() {
        /**
         * Serving the system's assets hides the app's own yyxx_cfg.properties, so start-up fails
         * on the settings.
         */
        override fun getAssets(): AssetManager = Resources.getSystem().assets
    }

    /**
     * Both start-up callbacks must carry the same message. After that, login and charge must be
     * refused with their own texts.
     */
    private fun assertRefused(game: GameActivity, msg: String) {
        assertEquals(GameActivity.Result("initialize", -1, msg), game.result("initialize"))
        assertEquals(GameActivity.Result("init", -1, msg), game.result("init"))
        game.login()
        assertEquals(GameActivity.Result("login", -1, "登录失败，SDK未初始化或初始化失败"), game.result("login"))
        game.charge(iab = true)
        assertEquals(GameActivity.Result("charge", -1, "支付失败，SDK未初始化或初始化失败"), game.result("charge"))
    }

    @Test
    fun missingCodeOrSilentServerFailsStartUp() {
        val noCfg = Robolectric.buildActivity(NoCfgGame::class.java).setup().get()
        noCfg.initSdk()
        assertRefused(noCfg, "初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_GCP_CODE的值")

        // Stopping the shared server means this game's init request gets no answer, and the test
        // waits for the failure.
        server.server.stop()
        val game = Host.startGame().get()
        game.initSdk()
        Host.waitFor("initialize") { game.result("initialize") != null }
        assertRefused(game, "SDK初始化失败")
    }
}
