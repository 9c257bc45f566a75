/*
 * Checks the floating ball and its menu across the game's lifecycle. The first test follows the
 * ball from init, which starts and binds FloatCenterService, through showing after login and a
 * resume, to hiding on pause, logout or a float config switched off. On destroy the ball is
 * removed and the service is unbound and stopped, including when release comes before the service
 * connects. The second test switches off some menu entries, waits until the icons are cached, and
 * taps the ball. It then checks that the menu lists only the switched-on entries, each with an
 * icon and each opening its page.
 */
package com.example.game

import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder
import cn.evmevex.eyuangame.core.impl.center.HybridActivity
import cn.evmevex.eyuangame.core.impl.center.MemberActivity
import cn.evmevex.eyuangame.core.impl.floatball.FloatCenterService
import cn.evmevex.eyuangame.core.impl.floatball.FloatCenterServiceManager
import cn.evmevex.eyuangame.core.ui.floatball.FloatingBall
import cn.evmevex.support.ResUtils
import cn.evmevex.support.encryption.Md5Utils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class FloatBallTest {
    companion object {
        @ClassRule @JvmField val server = ServerRule()
    }

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * The ball is looked up among views added to the game's window manager; singleOrNull gives
     * null when there is no ball or more than one.
     */
    private fun ball(game: GameActivity) =
        Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views.filterIsInstance<FloatingBall>().singleOrNull()

    @Test
    fun ballFollowsLoginSwitchAndLifecycle() {
        val controller = Host.startGame()
        val game = Host.initGame(controller)
        assertEquals(FloatCenterService::class.java.name, app.nextStartedService.component!!.className)
        assertEquals(1, app.boundServiceConnections.size)
        Host.loginAsGuest(game)
        // A pause and resume after login lets the resume show the ball.
        controller.pause().resume()
        val ball = ball(game)!!
        assertEquals(View.VISIBLE, ball.visibility)
        controller.pause()
        assertEquals(View.GONE, ball.visibility)
        // While the float switch is off, a resume leaves the ball hidden; turning it back on and
        // resuming shows it again.
        AreaCodeHolder.initBean.floatCfg.switchOn = 0
        controller.resume()
        assertEquals(View.GONE, ball.visibility)
        AreaCodeHolder.initBean.floatCfg.switchOn = 1
        controller.pause().resume()
        assertEquals(View.VISIBLE, ball.visibility)
        // Logout hides the ball at once, and a later resume does not bring it back.
        game.logout()
        assertEquals(View.GONE, ball.visibility)
        controller.pause().resume()
        assertEquals(View.GONE, ball.visibility)
        // Destroying the game removes the ball from the window and unbinds and stops the service.
        controller.pause().stop().destroy()
        assertNull(ball(game))
        assertEquals(1, app.unboundServiceConnections.size)
        assertEquals(FloatCenterService::class.java.name, app.nextStoppedService.component!!.className)
        // 同一进程里游戏重新打开：服务再次启动
        Host.initGame()
        assertEquals(FloatCenterService::class.java.name, app.nextStartedService.component!!.className)
        // 服务连上之前就释放：照样解绑、停止
        FloatCenterServiceManager.instance.release()
        FloatCenterServiceManager.instance.startAndBind(game)
        FloatCenterServiceManager.instance.release()
        // Idling runs pending main-thread work before the service state is checked.
        Host.idle()
        assertTrue(app.boundServiceConnections.isEmpty())
        assertEquals(FloatCenterService::class.java.name, app.nextStoppedService.component!!.className)
    }

    @Test
    fun tapOpensMenuOfSwitchedOnEntriesThatOpenTheirPages() {
        val controller = Host.startGame()
        val game = Host.initGame(controller)
        val cfg = AreaCodeHolder.initBean.floatCfg
        // Switching off the gif entry and blanking the invite URL keep both out of the menu, which
        // leaves member, customer service and charge.
        cfg.gifCfg.switchOn = 0
        cfg.inviteCfg.url = ""
        // Icons are cached in the cache directory under the MD5 of their URL. Waiting until all
        // four files have content lets the ball and menu icons load as bitmaps.
        val icons = listOf(cfg.iconUrl, cfg.memberCfg.iconUrl, cfg.gmCfg.iconUrl, cfg.chargeCfg.iconUrl)
            .map { File(game.getExternalFilesDir("cache"), Md5Utils.encodeByMD5(it)) }
        Host.waitFor("icons") { icons.all { it.length() > 0 } }
        Host.loginAsGuest(game)
        controller.pause().resume()

        // The ball's image is the first child of the first child of the ball's first child.
        val ballView = ((ball(game)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        assertNotNull((ballView.drawable as BitmapDrawable).bitmap)
        // A down and an up at the same point 50 ms apart count as a tap, which opens the menu
        // popup.
        ballView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        ballView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        val menu = app.latestPopupWindow
        assertTrue(menu.isShowing)
        val grid = menu.contentView.findViewById<GridView>(ResUtils.getResId(game, "yyxx_gv_menu", "id"))
        val cells = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
        fun <T : View> View.byId(name: String) = findViewById<T>(ResUtils.getResId(game, name, "id"))
        // The menu lists only the three enabled entries, in this order.
        assertEquals(listOf("会员", "客服", "充值"), cells.map { it.byId<TextView>("yyxx_tv_desc").text.toString() })
        cells.forEach { assertNotNull((it.byId<ImageView>("yyxx_iv_icon").drawable as BitmapDrawable).bitmap) }

        cells[0].performClick()
        Host.startNext(MemberActivity::class.java)
        cells[1].performClick()
        // The customer service and charge cells each open the hybrid activity with their page URL
        // under the server's base URL.
        assertEquals(server.server.baseUrl + "page/gm", Host.startNext(HybridActivity::class.java).intent.getStringExtra("url"))
        cells[2].performClick()
        assertEquals(server.server.baseUrl + "page/charge", Host.startNext(HybridActivity::class.java).intent.getStringExtra("url"))
        // The game ends its lifecycle, which tears down the ball and service as the first test
        // shows.
        controller.pause().stop().destroy()
    }
}
