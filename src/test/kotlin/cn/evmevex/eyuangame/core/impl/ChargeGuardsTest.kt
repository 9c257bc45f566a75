/*
 * Drives GameActivity.charge through its guards in order and asserts that each missing step ends
 * the charge with code -1 and its own message: first SDK init, then user login, then role login,
 * then an active network. Each stage is completed before the next refusal is checked, so the
 * sequence of messages shows the order in which the guards are tested.
 */
package cn.evmevex.eyuangame.core.impl

import android.net.ConnectivityManager
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import com.example.game.DeviceApplication
import com.example.game.GameActivity
import com.example.game.Host
import com.example.game.ServerRule
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class ChargeGuardsTest {
    companion object {
        @ClassRule @JvmField val server = ServerRule()
    }

    @Test
    fun chargeRefusesUntilInitLoginRoleAndNetwork() {
        val game = Host.startGame().get()
        // Starts an IAB charge and compares the recorded charge result with a refusal that carries
        // msg.
        fun refused(msg: String) {
            game.charge(iab = true)
            assertEquals(GameActivity.Result("charge", -1, msg), game.result("charge"))
        }
        refused("支付失败，SDK未初始化或初始化失败")
        game.initSdk()
        Host.waitFor("initialize") { game.result("initialize") != null }
        refused("支付失败，用户未登录或登录失败")
        Host.loginAsGuest(game)
        refused("支付失败，角色未登录或登录失败")
        // After role(), the role fields hold the role's id, name, level and server, while nickname
        // stays empty.
        game.role()
        // 角色信息记在角色字段，登录信息的其他字段不动
        SdkBackLoginInfo.instance.run {
            assertEquals(listOf("r1", "勇者", "2", "s1", "一服", ""), listOf(roleId, roleName, roleLevel, serverId, serverName, nickname))
        }
        // Clearing the active network info makes only the network guard fail, since init, login
        // and role are already in place.
        shadowOf(game.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        refused("当前网络连接异常，请重试")
    }
}
