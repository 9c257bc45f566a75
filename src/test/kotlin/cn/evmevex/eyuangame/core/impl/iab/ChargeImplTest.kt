/*
 * Calls the SDK's charge directly with an ICallback and checks three ways a charge ends in -1,
 * each with its own callback message. The helper sends a gem_60 charge of amount 99 and blocks
 * until the callback has fired.
 */
package cn.evmevex.eyuangame.core.impl.iab

import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.internal.ICallback
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder
import cn.evmevex.eyuangame.core.utils.MMKVUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.example.game.DeviceApplication
import com.example.game.GameActivity
import com.example.game.GameApplication
import com.example.game.Host
import com.example.game.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class ChargeImplTest {
    companion object {
        @ClassRule @JvmField val server = ServerRule()
    }

    /**
     * uid defaults to the logged-in user; passing an id the server does not know makes it refuse
     * the order.
     */
    private fun charge(game: GameActivity, uid: String = game.userId()): Pair<Int, String> {
        var result: Pair<Int, String>? = null
        val info = SdkChargeInfo().apply { userId = uid; productId = "gem_60"; amount = 99 }
        GameApplication.sdk.charge(game, info, true, object : ICallback {
            override fun onResult(code: Int, msg: String) { result = code to msg }
        })
        Host.waitFor("charge") { result != null }
        return result!!
    }

    @Test
    fun failuresEndTheChargeWithTheirOwnMessage() {
        val game = Host.initGame().also { Host.loginAsGuest(it); it.role() }
        // 服务器拒绝下单
        assertEquals(-1 to "获取订单异常", charge(game, "nobody"))
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast())
        // 补单校验不过：订单留在商店，本地记下订单号
        BillingClient.unconsumed["t1"] = Purchase("GPA.1", "t1", "gem_60", "no-such-order")
        assertEquals(-1 to "发货失败", charge(game))
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast())
        assertTrue("t1" in BillingClient.unconsumed)
        assertEquals("no-such-order", MMKVUtils.instance.mmkv.decodeString("GPA.1"))
        // 唯一的未消耗订单是预注册奖励：阻塞
        BillingClient.unconsumed.clear()
        // When the only unconsumed purchase is for the reward product from the init config, the
        // charge stops with the blocking message instead of going on.
        BillingClient.unconsumed["t2"] = Purchase("GPA.2", "t2", AreaCodeHolder.initBean.rewardId, null)
        assertEquals(-1 to "存在阻塞的预注册奖励，停止支付流程", charge(game))
    }
}
