// Stand-in for Google Play Billing (v3 API): one process-wide store of purchases; a flow is unpaid unless a test calls payNextPurchase()
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

class BillingClient private constructor(private val purchasesListener: PurchasesUpdatedListener) {

    private var ready = false

    fun isReady() = ready

    fun startConnection(listener: BillingClientStateListener) = post {
        ready = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, ""))
    }

    fun endConnection() {
        ready = false
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = post {
        // Returns a SkuDetails holding only the id for every requested SKU, whereas Play Billing
        // returns details such as price and title only for products set up in the Play Console.
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK, ""), params.skus.map { SkuDetails(it) })
    }

    // 收银台立即打开（OK）；结果稍后经 PurchasesUpdatedListener 送达
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // Unlike Play Billing, no purchase screen is shown. The outcome depends only on whether
        // payNextPurchase() was called since the last launch; otherwise the listener gets
        // USER_CANCELED with null purchases.
        val paid = payNext
        payNext = false
        post {
            if (paid) {
                val purchase = Purchase("GPA.${UUID.randomUUID()}", UUID.randomUUID().toString(),
                    params.skuDetails.sku, params.obfuscatedAccountId)
                unconsumed[purchase.purchaseToken] = purchase
                purchasesListener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK, ""), listOf(purchase))
            } else {
                purchasesListener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null)
            }
        }
        return BillingResult(BillingResponseCode.OK, "")
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = post {
        val code = if (unconsumed.remove(params.purchaseToken) != null) BillingResponseCode.OK
        else BillingResponseCode.ITEM_NOT_OWNED
        listener.onConsumeResponse(BillingResult(code, ""), params.purchaseToken)
    }

    /**
     * Ignores skuType and returns every unconsumed purchase made by any client in this process,
     * with no response code; Play Billing returns only the signed-in user's purchases of that
     * type.
     */
    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(unconsumed.values.toList())

    class Builder internal constructor() {
        private lateinit var listener: PurchasesUpdatedListener
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    companion object {
        // 商店里已购买、未消耗的订单（token -> purchase），所有客户端共用
        val unconsumed = LinkedHashMap<String, Purchase>()
        private var payNext = false

        // 仅供测试调用：下一次收银台付款成功
        fun payNextPurchase() {
            payNext = true
        }

        fun newBuilder(context: Context) = Builder()

        // 像真实库一样在主线程异步回调
        private fun post(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post { block() }
        }
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

class SkuDetails(val sku: String)

class AccountIdentifiers(val obfuscatedAccountId: String?)

class Purchase(val orderId: String, val purchaseToken: String, val sku: String, obfuscatedAccountId: String?) {
    val purchaseState = PurchaseState.PURCHASED
    val accountIdentifiers = obfuscatedAccountId?.let { AccountIdentifiers(it) }
    val originalJson: String = JSONObject().put("orderId", orderId).put("productId", sku)
        .put("purchaseToken", purchaseToken).put("obfuscatedAccountId", obfuscatedAccountId).toString()

    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val purchasesList: List<Purchase>)
}

class BillingFlowParams private constructor(val obfuscatedAccountId: String?, val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var accountId: String? = null
        private lateinit var skuDetails: SkuDetails
        fun setObfuscatedAccountId(id: String) = apply { accountId = id }
        fun setSkuDetails(details: SkuDetails) = apply { skuDetails = details }
        fun build() = BillingFlowParams(accountId, skuDetails)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class SkuDetailsParams private constructor(val skus: List<String>) {
    class Builder internal constructor() {
        private var skus = listOf<String>()
        fun setType(type: String) = this // 这里只有一次性商品
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = ConsumeParams(token)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
