/*
 * Runs charges through the game against the rule's server and BillingClient. A paid purchase is
 * verified through iap_notify, consumed, and logged to Facebook and Firebase, while an unpaid one
 * fails. A purchase left unconsumed for a known server order is settled along with the new charge.
 * A web charge opens the hybrid charge page instead.
 */
package com.example.game

import android.webkit.WebView
import android.widget.FrameLayout
import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.core.impl.center.HybridActivity
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.support.ResUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class ChargeTest {
    companion object {
        @ClassRule @JvmField val server = ServerRule()
    }

    /**
     * Charging needs init, a logged-in user and a role, so every test starts from this state.
     */
    private fun readyGame() = Host.initGame().also { Host.loginAsGuest(it); it.role() }

    /**
     * Starts an IAB charge and waits until the game has recorded its result.
     */
    private fun chargeIab(game: GameActivity): GameActivity.Result {
        game.charge(iab = true)
        Host.waitFor("charge") { game.result("charge") != null }
        return game.result("charge")!!
    }

    @Test
    fun paidChargeIsVerifiedConsumedAndLogged() {
        val game = readyGame()
        // Marks the next purchase flow as paid; without this call the charge fails, as
        // unpaidChargeFails shows.
        BillingClient.payNextPurchase()
        assertEquals(GameActivity.Result("charge", 0, "支付成功"), chargeIab(game))
        val notify = server.server.lastRequest("iap_notify")!!
        // The order id in the notify request matches the account id field inside the purchase data
        // sent with it.
        assertEquals(notify.getString("order_id"), JSONObject(notify.getString("iap_notify_data")).getString("obfuscatedAccountId"))
        assertTrue(BillingClient.unconsumed.isEmpty())
        // The purchase event reaches Facebook with the value 0.99 USD.
        assertTrue(AppEventsLogger.logged.contains("fb_mobile_purchase" to "0.99 USD"))
        assertTrue(FirebaseAnalytics.logged.any { it.first == "ecommerce_purchase" })
    }

    @Test
    fun unpaidChargeFails() {
        assertEquals(GameActivity.Result("charge", -1, "支付失败"), chargeIab(readyGame()))
    }

    @Test
    fun pendingPurchaseIsVerifiedAndConsumedFirst() {
        val game = readyGame()
        val info = SdkChargeInfo().apply { userId = game.userId(); productId = "gem_60"; amount = 99 }
        // A real server order is created first, so the leftover purchase carries an order id the
        // server knows.
        val orderId = JSONObject(answer { SdkRequest.instance.initPayment(game, info, it) }.data).getString("order_id")
        // After the new charge nothing is left unconsumed, so the leftover purchase was consumed
        // along with it.
        BillingClient.unconsumed["old"] = Purchase("GPA.old", "old", "gem_60", orderId)
        BillingClient.payNextPurchase()
        assertEquals(GameActivity.Result("charge", 0, "支付成功"), chargeIab(game))
        assertTrue(BillingClient.unconsumed.isEmpty())
        // 旧订单已由服务器发货
        assertEquals("订单已发货", answer { SdkRequest.instance.notifyPayment(game, orderId, "{}", it) }.msg)
    }

    @Test
    fun webChargeOpensTheChargePage() {
        readyGame().charge(iab = false)
        val page = Host.startNext(HybridActivity::class.java)
        val web = page.findViewById<FrameLayout>(ResUtils.getResId(page, "yyxx_webview_container", "id")).getChildAt(0) as WebView
        // A non-IAB charge loads the charge page under the server's base URL in the hybrid
        // activity's WebView.
        assertEquals(server.server.baseUrl + "page/charge", shadowOf(web).lastLoadedUrl)
    }
}
