/*
 * Base for Play Billing payment flows. A subclass calls initBillingClient, then startConnection.
 * The connection result leads either to restoring unconsumed purchases or to
 * queryPendingPurchases. Later purchase updates arrive in the listener set at init, which either
 * passes completed purchases to onPurchaseSuccess or reports onPayFailed. releaseBillingClient
 * ends the connection, and the loading helpers keep at most one dialog.
 */
package cn.evmevex.eyuangame.core.impl.iab

import android.app.Activity
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.ui.dialog.LoadingDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * IAB 收银台客户端的连接、购买回调与加载框；具体支付流程由子类实现
 */
abstract class BaseBillingImpl {

    /**
     * Null before initBillingClient and after releaseBillingClient. The ?. calls then do nothing,
     * so startConnection without init gets no callback at all.
     */
    protected var billingClient: BillingClient? = null
    private var loadingDialog: LoadingDialog? = null

    protected fun initBillingClient(activity: Activity) {
        // The listener keeps this activity and uses it for every later purchase update on this
        // client.
        billingClient = BillingClient.newBuilder(activity).setListener { billingResult, purchases ->
            logBillingResult("onPurchasesUpdated", billingResult)
            // With OK, each PURCHASED item gets its own onPurchaseSuccess call, and other states
            // are skipped without onPayFailed. Any other code, including a user cancel, and OK
            // with a null list, go to onPayFailed.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    .forEach { onPurchaseSuccess(activity, it) }
            } else {
                onPayFailed()
            }
        }.enablePendingPurchases().build()
    }

    /**
     * 连接成功后：restore 为 true 时把未消耗订单交给 onPurchaseRestored，否则走 queryPendingPurchases
     */
    protected fun startConnection(activity: Activity, restore: Boolean) {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                logBillingResult("onBillingSetupFinished", billingResult)
                // Both a failed setup and a later disconnect go to onConnectFailed, so it can also
                // run after a successful setup.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    onConnectFailed()
                } else if (restore) {
                    // Runs inside the setup callback; a null result or a null list restores
                    // nothing.
                    billingClient?.queryPurchases(BillingClient.SkuType.INAPP)?.purchasesList
                        ?.forEach { onPurchaseRestored(activity, it) }
                } else {
                    queryPendingPurchases(activity)
                }
            }

            override fun onBillingServiceDisconnected() {
                onConnectFailed()
            }
        })
    }

    protected fun releaseBillingClient() {
        // A second call does nothing, since the field is then null.
        billingClient?.endConnection()
        billingClient = null
    }

    protected fun logBillingResult(tag: String, billingResult: BillingResult) {
        Logger.d("$tag code : ${billingResult.responseCode} , msg : ${billingResult.debugMessage}")
    }

    protected fun showLoading(activity: Activity) {
        // Dismisses any earlier dialog first, so repeated calls leave only one on screen.
        dismissLoading()
        loadingDialog = LoadingDialog(activity, "")
        loadingDialog?.show()
    }

    protected fun dismissLoading() {
        // Clears the field even when the dialog was already hidden, so the next showLoading starts
        // fresh.
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            loadingDialog = null
        }
    }

    /**
     * True only when Play services report SUCCESS; any other status counts as unavailable.
     */
    protected fun isBillingAvailable(activity: Activity) =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS

    protected abstract fun onPurchaseSuccess(activity: Activity, purchase: Purchase)

    protected abstract fun onPurchaseRestored(activity: Activity, purchase: Purchase)

    protected abstract fun onResume(activity: Activity)

    protected abstract fun queryPendingPurchases(activity: Activity)

    protected abstract fun onPayFailed()

    protected abstract fun onConnectFailed()
}
