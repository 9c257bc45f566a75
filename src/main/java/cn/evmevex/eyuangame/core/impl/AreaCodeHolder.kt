/*
 * Runs the game SDK's lifecycle from one holder object. Application-level setup comes first:
 * logging, the data drive, the device id lookup, MMKV and attribution. Then initialize checks the
 * config keys, waits for the device id and fetches the server init config into the shared
 * initBean. Flags on the instance gate later calls: login needs a successful init, and charge also
 * needs a logged-in user id and a role report. Results reach the caller through ICallback, with 0
 * for success and -1 for failure. The expected order is attachBaseContext, initApplication,
 * initialize, login, a role call, then charge.
 */
package cn.evmevex.eyuangame.core.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.base.entity.SdkRoleInfo
import cn.evmevex.eyuangame.base.internal.ICallback
import cn.evmevex.eyuangame.base.internal.IInitialize
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.base.utils.ParamsUtils
import cn.evmevex.eyuangame.core.entity.ResultInfo
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import cn.evmevex.eyuangame.core.entity.config.InitBean
import cn.evmevex.eyuangame.core.impl.center.HybridActivity
import cn.evmevex.eyuangame.core.impl.floatball.FloatCenterServiceManager
import cn.evmevex.eyuangame.core.impl.iab.ChargeImpl
import cn.evmevex.eyuangame.core.impl.login.LoginActivity
import cn.evmevex.eyuangame.core.impl.share.ShareImpl
import cn.evmevex.eyuangame.core.internal.ChargeCallback
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import cn.evmevex.eyuangame.core.linking.Linking
import cn.evmevex.eyuangame.core.network.HostConfig
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.eyuangame.core.ui.dialog.LoadingDialog
import cn.evmevex.eyuangame.core.ui.dialog.TipsDialog
import cn.evmevex.eyuangame.core.utils.MMKVUtils
import cn.evmevex.support.BeanUtils
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.gaid.GAIDUtils
import cn.evmevex.support.hawkeye.LogUtils
import cn.evmevex.support.hawkeye.OwnDebugUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.atomic.AtomicInteger

/**
 * Building a holder configures HostConfig for the given context and sets the shared debug flag
 * before any method runs.
 */
class AreaCodeHolder(context: Context) {

    /**
     * Set true by the device id callback in attachBaseContext and polled by the waiting thread in
     * initialize; it is volatile so that thread sees the change.
     */
    @Volatile
    private var gaidReady: Boolean
    /**
     * Becomes true only after requestInitInfo gets code 1 with non-empty data; login and charge
     * answer -1 while it is false.
     */
    private var sdkInitialized: Boolean
    /**
     * Starts true and is cleared in onInitSuccess; a login waiting thread polls it every 2 s,
     * hence volatile.
     */
    @Volatile
    private var dialogShowing: Boolean
    /**
     * Marks that a background thread is waiting to retry login; that thread clears it just before
     * calling login again.
     */
    private var loginInProgress: Boolean
    /**
     * Claimed by each accepted login call, so any other call arriving before it is released
     * returns without calling back.
     */
    private var loginQueued: Boolean
    /**
     * Set by the role methods; charge refuses to run until it is true.
     */
    private var roleReported: Boolean
    /**
     * Grows by one for each second slept while waiting for the device id. A lookup that ends after
     * 2.5 s wakes the loop at 1 s, 2 s and 3 s, so the logged delay is 3.
     */
    @Volatile
    private var retryCount: AtomicInteger = AtomicInteger(0)

    /**
     * At most one exit dialog is tracked; openExitView dismisses the previous one before building
     * a new one.
     */
    private var exitDialog: TipsDialog? = null
    private var loadingDialog: LoadingDialog? = null

    init {
        this.gaidReady = false
        this.sdkInitialized = false
        // Starting true holds login back until init succeeds.
        this.dialogShowing = true
        this.loginInProgress = false
        this.loginQueued = false
        this.roleReported = false

        HostConfig.init(context)

        // 调试状态更新
        LogUtils.DEBUG = OwnDebugUtils.isOwnDebug(context, "yyxx_cfg.properties", "yyxx_game", "YYXX_OWN_DEBUG")
    }

    /**
     * Sends the activate request. Success needs code 1 and non-empty data. Any other response
     * fails both callbacks and leaves dialogShowing set.
     */
    private fun requestInitInfo(activity: Activity, callback: ICallback, initCallback: IInitialize) {
        SdkRequest.instance.activate(activity, object : ResponseCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                if (resultInfo.code == 1 && !TextUtils.isEmpty(resultInfo.data)) {
                    // Must come first: applyRequestConfig and the non-store charge path both read
                    // initBean, and reading a lateinit property before assignment throws
                    // UninitializedPropertyAccessException.
                    initBean = InitBean.parse(resultInfo.data)

                    applyRequestConfig(activity)

                    Linking.instance.onInitialized(activity)

                    // The callbacks run before the float ball service starts.
                    onInitSuccess(activity, callback, initCallback)
                    // 启动悬浮球服务
                    FloatCenterServiceManager.instance.startAndBind(activity)
                } else {
                    sdkInitialized = false
                    initCallback.onResult(-1, "SDK初始化失败")
                    callback.onResult(-1, "SDK初始化失败")
                }
            }
        })
    }

    /**
     * Prefetches every float ball icon URL named in the parsed config so the images are ready when
     * the ball is shown.
     */
    private fun applyRequestConfig(activity: Activity) {
        SdkRequest.instance.downloadImage(activity, initBean.floatCfg.iconUrl)
        SdkRequest.instance.downloadImage(activity, initBean.floatCfg.iconLeftUrl)
        SdkRequest.instance.downloadImage(activity, initBean.floatCfg.iconRightUrl)
        SdkRequest.instance.downloadImage(activity, initBean.floatCfg.memberCfg.iconUrl)
        SdkRequest.instance.downloadImage(activity, initBean.floatCfg.gifCfg.iconUrl)
        SdkRequest.instance.downloadImage(activity, initBean.floatCfg.gmCfg.iconUrl)
        SdkRequest.instance.downloadImage(activity, initBean.floatCfg.chargeCfg.iconUrl)
        SdkRequest.instance.downloadImage(activity, initBean.floatCfg.inviteCfg.iconUrl)
    }

    /**
     * Sets sdkInitialized before the callbacks, so a login issued from inside a callback passes
     * its check; clearing dialogShowing releases any waiting login thread.
     */
    private fun onInitSuccess(activity: Activity, callback: ICallback, initCallback: IInitialize) {
        dialogShowing = false
        sdkInitialized = true
        initCallback.onResult(0, "SDK初始化成功")
        callback.onResult(0, "SDK初始化成功")
    }

    // 暂时不需要向服务端上报角色信息
    @Deprecated("暂时不需要向服务端上报角色信息")
    private fun uploadRoleInfo(activity: Activity, roleType: Int, sdkRoleInfo: SdkRoleInfo) {
        // Copies role and server fields into the shared SdkBackLoginInfo singleton and marks a
        // role as reported, which unlocks charge.
        roleReported = true
        // 保存角色信息
        val backLoginInfo: SdkBackLoginInfo = SdkBackLoginInfo.instance
        backLoginInfo.roleId = sdkRoleInfo.roleId
        backLoginInfo.roleName = sdkRoleInfo.roleName
        backLoginInfo.roleLevel = sdkRoleInfo.roleLevel
        backLoginInfo.serverId = sdkRoleInfo.serverId
        backLoginInfo.serverName = sdkRoleInfo.serverName
    }

    /**
     * Dismisses any existing loading dialog first so only one is tracked; the context must not be
     * null because of the !! below.
     */
    private fun showLoadingDialog(context: Context?) {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
        loadingDialog = LoadingDialog(context!!, "")
        loadingDialog!!.show()
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Must run before initialize, because its device id callback is what sets gaidReady and
     * initialize waits for that flag.
     */
    fun attachBaseContext(application: Application, context: Context) {
        // 初始化log
        Logger.initZap(application)

        // 初始化数据驱动
        SdkDrive.instance.initSdkDrive(application)

        Logger.i("EYuanGameSdk attachBaseContext ...")

        // Result code 0 selects the Google advertising id, and anything else the Android id. The
        // chosen value goes to both the data drive param and the Crashlytics key.
        GAIDUtils.initGoogleAdid(application) { resultCode, resultInfo ->
            if (resultCode == 0) {
                Logger.i("谷歌框架可以访问，请求gaid")
                SdkDrive.instance.setParam("device_id", GAIDUtils.getGoogleAdid())
                // 上报对应校验值
                FirebaseCrashlytics.getInstance()
                    .setCustomKey("device_id", GAIDUtils.getGoogleAdid())
            } else {
                Logger.e("谷歌框架不可访问，使用android id替代")
                SdkDrive.instance.setParam("device_id", DeviceInfoUtils.getAndroidDeviceId(application))
                FirebaseCrashlytics.getInstance()
                    .setCustomKey("device_id", DeviceInfoUtils.getAndroidDeviceId(application))
            }
            // Set in both branches, so initialize's wait ends whether or not the advertising id
            // was obtained.
            gaidReady = true
        }
    }

    /**
     * MMKV is initialized here because initialize later reads the cached adjust_id from it.
     */
    fun initApplication(application: Application) {
        Logger.i("EYuanGameSdk initApplication ...")

        // 初始化 MMKV
        MMKVUtils.instance.init(application)

        // 初始化adjust
        Linking.instance.init(application, object : Linking.OnAdjustIdReadListener {
            // The adjust id goes into the data drive at once and is cached in MMKV, so a later
            // initialize can restore it.
            override fun onAdjustIdRead(adjustId: String) {
                // 储存adjust_id到MMKV
                Logger.d("onAdjustIdRead : $adjustId")
                SdkDrive.instance.setParam("aid", adjustId)
                MMKVUtils.instance.mmkv.encode("adjust_id", adjustId)
            }
        })
    }

    fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback, initCallback: IInitialize) {
        Logger.i("EYuanGameSdk initialize ...")

        // 记录横屏值
        landscape = isLandscape

        // 条件判断
        if (TextUtils.isEmpty(ParamsUtils.getGcpCode(activity))) {
            // The three checks run in order, and only the first missing value is reported. It
            // fails both callbacks with -1 and returns before any request.
            Logger.e("初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_GCP_CODE的值")
            initCallback.onResult(-1, "初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_GCP_CODE的值")
            callback.onResult(-1, "初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_GCP_CODE的值")
            return
        }
        if (TextUtils.isEmpty(ParamsUtils.getGameCode(activity))) {
            Logger.e("初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_GAME_CODE的值")
            initCallback.onResult(-1, "初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_GAME_CODE的值")
            callback.onResult(-1, "初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_GAME_CODE的值")
            return
        }
        if (TextUtils.isEmpty(ParamsUtils.getGoogleClientId(activity))) {
            Logger.e("初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_SERVER_CLIENT_ID的值")
            initCallback.onResult(-1, "初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_SERVER_CLIENT_ID的值")
            callback.onResult(-1, "初始化失败，参数异常，请检查yyxx_cfg.properties中YYXX_SERVER_CLIENT_ID的值")
            return
        }

        // SdkDrive 更新
        SdkDrive.instance.setParam("screen", DensityUtils.getResolutionByFullScreen(activity))
        // An absent or empty cached id is sent as an empty aid, so the !! branch only runs on a
        // non-empty value.
        val adjustId = MMKVUtils.instance.mmkv.decodeString("adjust_id")
        if (TextUtils.isEmpty(adjustId)) {
            SdkDrive.instance.setParam("aid", "")
        } else {
            SdkDrive.instance.setParam("aid", adjustId!!)
        }

        // 延迟初始化
        if (!gaidReady) {
            Logger.e("还未完成gaid加载，将延迟初始化")
            // 显示dialog
            showLoadingDialog(activity)
            // A plain thread sleeps in 1 s steps until gaidReady flips. It then switches to the UI
            // thread to dismiss the dialog and send the request, because dialog and activity work
            // belongs on that thread.
            Thread(object : Runnable {
                override fun run() {
                    while (!gaidReady) {
                        try {
                            Logger.e("还未完成gaid加载，延迟1s初始化，$gaidReady")
                            Thread.sleep(1000)
                            retryCount.getAndIncrement()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                    activity.runOnUiThread {
                        if (TextUtils.isEmpty(GAIDUtils.getGoogleAdid())) {
                            // Only the log message differs between these branches; both go on to
                            // request init.
                            Logger.e("加载gaid失败，共延迟${retryCount}s初始化，将进行初始化操作...")
                        } else {
                            Logger.i("加载gaid成功，共延迟${retryCount}s初始化，将进行初始化操作...")
                        }
                        dismissLoadingDialog()
                        requestInitInfo(activity, callback, initCallback)
                    }
                }
            }).start()
        } else {
            Logger.i("加载gaid成功，开始初始化...")
            requestInitInfo(activity, callback, initCallback)
        }
    }

    fun login(activity: Activity, isSwitch: Boolean, callback: ICallback) {
        Logger.i("EYuanGameSdk login ...")

        // 状态判断
        if (!sdkInitialized) {
            Logger.e("登录失败，SDK未初始化或初始化失败")
            callback.onResult(-1, "登录失败，SDK未初始化或初始化失败")
            return
        }
        if (loginInProgress) {
            Logger.e("登录接口正在执行中，请稍等...")
            return
        }
        if (loginQueued) {
            Logger.e("登录接口已经存在队列中操作，请等待...")
            return
        }
        loginQueued = true

        // 公告模块检查
        if (dialogShowing) {
            // The caller gets -1 at once. A background thread keeps polling every 2 s and calls
            // login again on the UI thread once the flag clears, so the same callback can fire
            // twice: first -1, later the real login result.
            Logger.e("登录调用过快或Dialog还未关闭，延迟登录，Dialog : $dialogShowing")
            callback.onResult(-1, "登录调用过快或Dialog还未关闭，延迟登录")
            if (!loginInProgress) {
                loginInProgress = true
                Thread(object : Runnable {
                    override fun run() {
                        while (dialogShowing) {
                            try {
                                Logger.e("公告还在执行，延迟2秒后自动登录，Dialog : $dialogShowing")
                                Thread.sleep(2000)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                        // Both flags are cleared before re-entering login; otherwise the retried
                        // call would hit its own guards and return.
                        loginInProgress = false
                        loginQueued = false
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                Logger.e("公告接口执行完成，发起登录...")
                                login(activity, isSwitch, callback)
                            }
                        })
                    }
                }).start()
            }
            return
        }
        // Released before LoginActivity starts, so further login calls are accepted while the
        // login screen is open.
        loginQueued = false

        // Clears earlier session data so none of it carries into this login.
        SdkBackLoginInfo.instance.reset()

        // 发起登录
        LoginActivity.start(activity, isSwitch, object : ChargeCallback {
            override fun onResult(code: Int, result: String) {
                Logger.d("onResult code : $code , result : $result")
                // 登录成功
                if (code == 0) {
                    // On code 0 the result is read back from the SdkBackLoginInfo singleton. A new
                    // user triggers a registration event first, then the Crashlytics user id and
                    // login event are set.
                    val backLoginInfo: SdkBackLoginInfo = SdkBackLoginInfo.instance
                    // 上报adjust
                    if (backLoginInfo.isRegUser) {
                        Linking.instance.onRegister(activity)
                    }
                    // 上报对应校验值
                    FirebaseCrashlytics.getInstance().setUserId(backLoginInfo.userId)
                    Linking.instance.onLogin(activity)
                }
                // The caller receives every result code, success or not.
                callback.onResult(code, result)
            }
        })
    }

    /**
     * Resets the session singleton and the Crashlytics user id and hides the float ball, then
     * reports 0.
     */
    fun logout(activity: Activity, callback: ICallback) {
        Logger.i("EYuanGameSdk logout ...")

        // 重置基础的数据内容
        SdkBackLoginInfo.instance.reset()

        // 上报对应校验值
        FirebaseCrashlytics.getInstance().setUserId("")

        // 吧悬浮球隐藏
        FloatCenterServiceManager.instance.hideBall()

        callback.onResult(0, "用户登出成功")
    }

    /**
     * Checks init, user id, role report and network in that order; the first check that fails
     * answers -1.
     */
    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, isIab: Boolean, callback: ICallback) {
        Logger.i("EYuanGameSdk charge ...")

        // 各类状态条件判断
        if (!sdkInitialized) {
            Logger.e("支付失败，SDK未初始化或初始化失败")
            callback.onResult(-1, "支付失败，SDK未初始化或初始化失败")
            return
        }
        if (TextUtils.isEmpty(SdkBackLoginInfo.instance.userId)) {
            Logger.e("支付失败，用户未登录或登录失败")
            callback.onResult(-1, "支付失败，用户未登录或登录失败")
            return
        }
        if (!roleReported) {
            Logger.e("支付失败，角色未登录或登录失败")
            callback.onResult(-1, "支付失败，角色未登录或登录失败")
            return
        }
        if (!DeviceInfoUtils.isNetworkConnected(activity)) {
            Logger.e("当前网络连接异常，请重试")
            callback.onResult(-1, "当前网络连接异常，请重试")
            return
        }
        // The charge runs on a deep copy, so later changes to the caller's object do not reach it;
        // a null copy counts as failure.
        val deepCopy: SdkChargeInfo? = BeanUtils.deepClone(chargeInfo)
        if (deepCopy == null) {
            Logger.e("支付失败，支付信息对象拷贝过程异常")
            callback.onResult(-1, "支付失败，支付信息对象拷贝过程异常")
            return
        }

        // 发起支付
        if (isIab) {
            // Store billing path: a successful result also reports the copy's amount as a purchase
            // event.
            ChargeImpl.instance.startCharge(activity, deepCopy, object : ChargeCallback {
                override fun onResult(code: Int, result: String) {
                    // 支付成功
                    if (code == 0) {
                        Linking.instance.onPurchase(activity, deepCopy.amount)
                    }
                    callback.onResult(code, result)
                }
            })
        } else {
            // The non-store path opens the server-configured charge page in a web activity, and no
            // callback is made here.
            HybridActivity.start(activity, initBean.floatCfg.chargeCfg.url)
        }
    }

    /**
     * Role types 1, 2 and 3 mark create, launch and level-up; uploadRoleInfo sets roleReported for
     * all three.
     */
    fun roleCreate(activity: Activity, roleInfo: SdkRoleInfo) {
        Logger.i("EYuanGameSdk roleCreate ...")
        roleReported = true
        uploadRoleInfo(activity, 1, roleInfo)
    }

    fun roleLauncher(activity: Activity, roleInfo: SdkRoleInfo) {
        Logger.i("EYuanGameSdk roleLauncher ...")
        roleReported = true
        uploadRoleInfo(activity, 2, roleInfo)
    }

    fun roleLevelUp(activity: Activity, roleInfo: SdkRoleInfo) {
        Logger.i("EYuanGameSdk roleLevelUp ...")
        uploadRoleInfo(activity, 3, roleInfo)
    }

    /**
     * The left button reports 0 to quit and the right button -1 to keep playing. Each click
     * dismisses the dialog and clears exitDialog only while it is still showing.
     */
    fun openExitView(activity: Activity, callback: ICallback) {
        Logger.i("EYuanGameSdk openExitView ...")
        if (exitDialog != null) {
            exitDialog!!.dismiss()
            exitDialog = null
        }
        // The listeners capture this local dialog rather than the field, so each click closes its
        // own dialog even after the field has been replaced.
        val tipsDialog = TipsDialog(activity, true)
        exitDialog = tipsDialog

        // 默认
        exitDialog!!.messageText.text = ResUtils.getResString(activity, "yyxx_tv_exit_content")
        exitDialog!!.leftButton.text = ResUtils.getResString(activity, "yyxx_tv_exit_left")
        exitDialog!!.leftButton
            .setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    if (tipsDialog.isShowing) {
                        tipsDialog.dismiss()
                        exitDialog = null
                    }
                    callback.onResult(0, "退出游戏")
                }
            })
        exitDialog!!.rightButton.text = ResUtils.getResString(activity, "yyxx_tv_exit_right")
        exitDialog!!.rightButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (tipsDialog.isShowing) {
                    tipsDialog.dismiss()
                    exitDialog = null
                }
                callback.onResult(-1, "继续游戏")
            }
        })
        exitDialog!!.show()
    }

    fun onStart(activity: Activity) {
        Logger.i("EYuanGameSdk onStart ...")
    }

    fun onRestart(activity: Activity) {
        Logger.i("EYuanGameSdk onRestart ...")
    }

    /**
     * Mirrors onPause for both the float ball and the attribution layer.
     */
    fun onResume(activity: Activity) {
        Logger.i("EYuanGameSdk onResume ...")
        FloatCenterServiceManager.instance.updateBall()
        Linking.instance.onResume(activity)
    }

    fun onPause(activity: Activity) {
        Logger.i("EYuanGameSdk onPause ...")
        FloatCenterServiceManager.instance.hideBall()
        Linking.instance.onPause(activity)
    }

    fun onStop(activity: Activity) {
        Logger.i("EYuanGameSdk onStop ...")
    }

    /**
     * Releases what initApplication and requestInitInfo started: the float ball service, the
     * attribution layer and MMKV.
     */
    fun onDestroy(activity: Activity) {
        Logger.i("EYuanGameSdk onDestroy ...")
        FloatCenterServiceManager.instance.release()
        // 释放adjust
        Linking.instance.release()
        // 取消 MMKV 的初始化
        MMKVUtils.instance.release()
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent) {
        Logger.i("EYuanGameSdk onActivityResult ...")
        // The share flow is the only consumer of activity results here.
        ShareImpl.instance.onActivityResult(requestCode, resultCode, intent)
    }

    fun onNewIntent(activity: Activity, intent: Intent) {
        Logger.i("EYuanGameSdk onNewIntent ...")
    }

    fun getCurrentUserId(): String {
        Logger.i("EYuanGameSdk getCurrentUserId ...")
        // Returns what the session singleton holds; logout resets it.
        return SdkBackLoginInfo.instance.userId
    }

    fun linkingEvent(context: Context, sdkEvent: SdkEvent) {
        Logger.i("EYuanGameSdk linkingEvent ...")
        Linking.instance.trackEvent(context, sdkEvent)
    }

    fun share(activity: Activity, line: String, tag: String, quote: String, callback: ICallback) {
        Logger.i("EYuanGameSdk share ...")
        // Passes the share result's code and message through to ICallback unchanged.
        ShareImpl.instance.share(activity, line, tag, quote, object : ChargeCallback {
            override fun onResult(code: Int, result: String) {
                callback.onResult(code, result)
            }
        })
    }

    /**
     * These values are static, so landscape and initBean are shared by every holder instance.
     */
    companion object AreaCodeStore {
        /**
         * Written by initialize and exposed read-only through isLandscape.
         */
        private var landscape = false
        /**
         * Assigned only on a successful init response. The charge path that reads it requires
         * sdkInitialized, which is set only after this assignment.
         */
        lateinit var initBean: InitBean
        val isLandscape: Boolean
            get() = landscape
    }
}
