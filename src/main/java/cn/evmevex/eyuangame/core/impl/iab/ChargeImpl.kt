/*
 * Runs a one-time purchase of a consumable product with server-side order tracking, and first
 * settles any earlier purchases that were never consumed. startCharge stores the callback and
 * charge info and asks the server for an order id. It then sets up and connects the billing
 * client. queryPendingPurchases either settles the leftover purchases or moves straight to
 * querySkuDetails and launchBillingFlow. Each purchase goes through verifyPurchase and then
 * consumePurchase. Store order ids that the server rejected are kept in MMKV so a later run can
 * match them back to their SDK order id.
 */
package cn.evmevex.eyuangame.core.impl.iab

import android.app.Activity
import android.text.TextUtils
import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.entity.ResultInfo
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder
import cn.evmevex.eyuangame.core.internal.ChargeCallback
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.eyuangame.core.utils.MMKVUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import org.json.JSONException
import org.json.JSONObject

/**
 * 支持消耗型商品的一次性支付；
 * 包含补单机制：重新校验并消耗未消耗的订单。
 * */
class ChargeImpl : BaseBillingImpl() {

    // 回调给CP
    private lateinit var implCallback: ChargeCallback

    // CP支付参数
    private lateinit var chargeInfo: SdkChargeInfo

    companion object {

        /**
         * Single shared instance, created on first access under a lock. Each field is overwritten
         * by the next startCharge call.
         */
        val instance: ChargeImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ChargeImpl() }

    }

    /**
     * @Description IAB请求订单号；
     * 1、如果请求订单失败，中断后续操作，返回cp支付异常；
     */
    private fun requestOrder(activity: Activity) {
        // Every outcome of this request ends in one of two ways: the billing client is started, or
        // implCallback gets -1 after the loading view is dismissed.
        SdkRequest.instance.initPayment(activity, chargeInfo, object : ResponseCallback {

            override fun onResponse(resultInfo: ResultInfo) {

                // Only a code of 1 with a non-empty body counts as success. Any other code, or an
                // empty body, goes to the else branch.
                if (resultInfo.code == 1 && !TextUtils.isEmpty(resultInfo.data)) {

                    try {
                        val jsonData = JSONObject(resultInfo.data)

                        // JSONObject.getString throws JSONException when "order_id" is missing, so
                        // a body without it is handled by the catch below.
                        chargeInfo.orderId = jsonData.getString("order_id")
                        Logger.d("order_id ---> ${chargeInfo.orderId}")

                        // The order id is stored before the client starts, because
                        // launchBillingFlow later attaches it to the purchase.
                        Logger.d("获取订单号成功，初始化IAB收银台客户端")

                        //2、初始化IAB收银台客户端
                        initBillingClient(activity)
                        //3、启动连接
                        startConnection(activity, false)

                    } catch (e: JSONException) {
                        e.printStackTrace()

                        dismissLoading()

                        // 获取订单异常
                        ToastUtils.toastInfo(activity, if (TextUtils.isEmpty(resultInfo.msg)) ResUtils.getResString(
                                activity,
                            "yyxx_charge_tv_error"
                        ) else resultInfo.msg)
                        // The JSON failure path gives the same toast and -1 result as a rejected
                        // response.
                        implCallback.onResult(-1, "获取订单异常")
                    }

                } else {
                    dismissLoading()

                    // 获取订单异常
                    ToastUtils.toastInfo(activity, if (TextUtils.isEmpty(resultInfo.msg)) ResUtils.getResString(
                            activity,
                            "yyxx_charge_tv_error"
                    ) else resultInfo.msg)
                    implCallback.onResult(-1, "获取订单异常")
                }

            }
        })
    }

    /**
     * @Description 查询SKU数据；
     * 2、IAB支付流程步骤2；查询商品信息.
     */
    private fun querySkuDetails(activity: Activity) {
        // The query always holds exactly one id, the product from chargeInfo.
        val skuList = ArrayList<String>()
        skuList.add(chargeInfo.productId)
        val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build()
        billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->

            logBillingResult("onSkuDetailsResponse", billingResult)

            // The loading view is dismissed before any branch runs, so it is gone whether the
            // sheet opens or the charge fails.
            dismissLoading()

            // A null list and an empty list are both treated as an unknown product.
            if (skuDetailsList.isNullOrEmpty()) {
                Logger.e("查询商品信息失败")

                ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))

                implCallback.onResult(-1, "查询商品信息失败")

                //退出收银台
                releaseBillingClient()
            } else if (skuDetailsList.size == 1) {

                // With exactly one match, that entry is the product to buy and goes straight to
                // the purchase sheet.
                skuDetailsList[0].also {
                    Logger.d("product id : ${it.sku}")
                    launchBillingFlow(activity, it)
                }

            } else {

                // More than one result for a single requested id is treated as an error, and no
                // purchase is started.
                ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                implCallback.onResult(-1, "查询商品信息异常")

                //退出收银台
                releaseBillingClient()
            }

        }
    }

    /**
     * @Description 启动谷歌收银台；
     * 3、步骤3：启动谷歌收银台；
     */
    private fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        billingClient?.also {
            // If the client is not ready, no launch is tried and the charge fails at once.
            if (it.isReady()){
                // The SDK order id goes into the account id field of the launch params. A later
                // restore can read it back from accountIdentifiers in consumeCachedOrder.
                val billingResult =
                    it.launchBillingFlow(
                        activity,
                        BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(chargeInfo.orderId)
                            .setSkuDetails(skuDetails)
                            .build()
                    )

                // Only a failure to open the sheet is handled here. An OK result just means the
                // sheet opened, not that anything was bought.
                logBillingResult("launchBillingFlow", billingResult)
                // 回调中的取消 返回的code为1

                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {

                    // 启动收银台失败
                    dismissLoading()

                    //退出收银台
                    releaseBillingClient()

                    ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                    implCallback.onResult(-1, "启动谷歌收银台失败")
                }

            }else{
                // 启动收银台失败
                dismissLoading()

                //退出收银台
                releaseBillingClient()

                ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                implCallback.onResult(-1, "启动谷歌收银台失败")
            }
        }
    }

    /**
     * @Description 验证购买订单；
     * 步骤5：APP服务器负责核验订单真实性；
     */
    private fun verifyPurchase(activity: Activity, orderId: String, purchase: Purchase, autoConsume: Boolean) {
        // Sends the purchase's raw JSON with the SDK order id. The server reply decides whether
        // the purchase is consumed.
        SdkRequest.instance.notifyPayment(activity, orderId, purchase.originalJson, object : ResponseCallback {

            override fun onResponse(resultInfo: ResultInfo) {

                // Code 1 means the server accepted the purchase, so consuming it is safe. Any
                // other code leaves the purchase unconsumed.
                if (resultInfo.code == 1) {
                    consumePurchase(activity, purchase, autoConsume)
                } else {
                    // Maps the store order id to the SDK order id. A later pending-purchase pass
                    // can then find it through getOrderInfo.
                    saveOrderInfo(purchase.orderId, orderId)

                    dismissLoading()

                    //退出收银台
                    releaseBillingClient()

                    ToastUtils.toastInfo(activity, if (TextUtils.isEmpty(resultInfo.msg)) ResUtils.getResString(
                            activity,
                            "yyxx_charge_tv_error"
                    ) else resultInfo.msg)
                    implCallback.onResult(-1, "发货失败")
                }

            }

        })
    }

    /**
     * @Description 消耗缓存订单；
     * 没有obfuscatedAccountId参数时，根据本地保存的订单信息获取订单号；
     */
    private fun consumeCachedOrder(activity: Activity, purchase: Purchase) {
        Logger.d("消耗缓存订单 : $purchase")

        // Order id choice: the account id set at launch, if present. Otherwise the cached value
        // for the store order id, which is "" if none was saved. If accountIdentifiers is null,
        // the result is "" without a cache lookup.
        val orderId = if (purchase.accountIdentifiers != null) {
            if (!TextUtils.isEmpty(purchase.accountIdentifiers?.obfuscatedAccountId))
                purchase.accountIdentifiers?.obfuscatedAccountId!!
            else {
                getOrderInfo(purchase.orderId)
            }
        } else {
            ""
        }

        // autoConsume is true, so a successful consume continues to the new product instead of
        // reporting success.
        verifyPurchase(activity, orderId, purchase, true)
    }

    /**
     * @Description 消耗订单；
     */
    private fun consumePurchase(activity: Activity, purchase: Purchase, autoConsume: Boolean) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient?.also {
            if (it.isReady()) {
                it.consumeAsync(consumeParams) { billingResult, outToken ->

                    logBillingResult("onConsumeResponse", billingResult)

                    dismissLoading()

                    // On OK, a restored purchase (autoConsume true) goes on to query the current
                    // product. A fresh purchase reports 0 and closes the client.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        if(autoConsume){
                            querySkuDetails(activity)
                        }else{
                            implCallback.onResult(0, "支付成功")

                            //退出收银台
                            releaseBillingClient()
                        }

                        // On OK, the cached mapping is cleared in both branches.
                        removeOrderInfo(purchase.orderId)
                    } else {
                        // A failed consume leaves the purchase owned. The next
                        // queryPendingPurchases will find it again.
                        implCallback.onResult(-1, "消耗订单异常")
                        //退出收银台
                        releaseBillingClient()

                        ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
                    }

                }
            }else{
                dismissLoading()

                //退出收银台
                releaseBillingClient()
                implCallback.onResult(-1, "消耗订单异常")
                ToastUtils.toastInfo(activity, ResUtils.getResString(activity, "yyxx_charge_tv_error"))
            }
        }
    }

    /**
     * @Description 保存发货失败订单；
     * 记录本地缓存，下次补单时使用；
     */
    private fun saveOrderInfo(key: String, value: String) {
        // Key is the store order id and value is the SDK order id. A later save for the same key
        // overwrites the old value.
        try {
            MMKVUtils.instance.mmkv.encode(key, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun getOrderInfo(orderId: String): String {
        val value = MMKVUtils.instance.mmkv.decodeString(orderId)
        Logger.d("getOrderInfo : $value")
        // A missing or empty entry comes back as "". consumeCachedOrder then sends "" as the order
        // id.
        return if (TextUtils.isEmpty(value)) "" else value!!
    }

    private fun removeOrderInfo(orderId: String) {
        MMKVUtils.instance.mmkv.removeValueForKey(orderId)
    }

    /**
     * @Description 1、启动IAB收银台；
     */
    fun startCharge(activity: Activity, chargeInfo: SdkChargeInfo, callback: ChargeCallback) {

        // 启动支付之前检查IAB services
        if (!isBillingAvailable(activity)) {
            // Uses the callback parameter, because implCallback is not yet set at this point.
            ToastUtils.toastInfo(activity, "Your phone or Google account does not support In-app Billing")
            callback.onResult(-1, "谷歌iab支付服务不可用")
            return
        }

        // implCallback and chargeInfo are lateinit. Any callback override that runs before this
        // assignment would throw UninitializedPropertyAccessException.
        this.implCallback = callback

        this.chargeInfo = chargeInfo

        // The loading view stays up through the order request and the product query, and is
        // dismissed in each later branch.
        showLoading(activity)

        // 2、请求订单号；
        requestOrder(activity)

    }

    /**
     * @Description 支付成功，验证订单；
     */
    override fun onPurchaseSuccess(activity: Activity, purchase: Purchase) {
        // Uses the order id that requestOrder stored. autoConsume is false, so a successful
        // consume ends the charge with result 0.
        verifyPurchase(activity, chargeInfo.orderId, purchase, false)
    }

    override fun onPurchaseRestored(activity: Activity, purchase: Purchase) {

    }

    override fun onResume(activity: Activity) {

    }

    /**
     * @Description 查询未消耗订单，发起补单或查询商品信息
     */
    override fun queryPendingPurchases(activity: Activity) {
        billingClient?.also {

            // Synchronous query of owned in-app purchases. A failed query gives an empty or null
            // list and is treated as having none pending.
            val result = it.queryPurchases(BillingClient.SkuType.INAPP)

            val purchaseList = result.purchasesList

            // 如果订单查询失败 或者 没有缓存订单
            if (purchaseList.isNullOrEmpty()) {
                querySkuDetails(activity)
            } else {
                Logger.e("存在未消耗订单，发起补单流程，size : ${purchaseList.size}")

                // Always true here, because the list is already known to be non-empty.
                if (purchaseList.size > 0) {

                    purchaseList.forEach {

                        // A purchase of the reward product is never settled here and stops the
                        // whole pass.
                        if (it.sku == AreaCodeHolder.initBean.rewardId) {
                            Logger.e("存在阻塞的预注册奖励，停止支付流程")

                            // The failure is reported only when the reward is the sole pending
                            // purchase.
                            if (purchaseList.size == 1) {
                                dismissLoading()
                                releaseBillingClient()
                                ToastUtils.toastInfo(activity, "In-app Billing has some error , please restart app and try again")
                                implCallback.onResult(-1, "存在阻塞的预注册奖励，停止支付流程")
                            }
                            // Kotlin's forEach is inline, so this return leaves
                            // queryPendingPurchases itself. Purchases listed after the reward are
                            // not processed.
                            return
                        }

                        // Each other pending purchase is verified and consumed asynchronously, one
                        // call per entry.
                        consumeCachedOrder(activity, it)

                    }

                } else {
                    querySkuDetails(activity)
                }
            }

        }

    }

    /**
     * Closes the client, dismisses loading and reports -1. Requires startCharge to have set
     * implCallback.
     */
    override fun onPayFailed() {
        releaseBillingClient()

        dismissLoading()

        implCallback.onResult(-1, "支付失败")
    }

    /**
     * Same cleanup as onPayFailed, but with a connection-failure message.
     */
    override fun onConnectFailed() {
        releaseBillingClient()

        dismissLoading()

        implCallback.onResult(-1, "连接谷歌商店失败")
    }

}
