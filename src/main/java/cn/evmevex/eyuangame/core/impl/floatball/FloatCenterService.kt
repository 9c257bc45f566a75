/*
 * Runs a bound service that shows a floating ball over a host activity, picks the ball's icon for
 * each state from the init config and builds the ball's menu from the same config. A caller gets
 * the service through FloatCenterServiceBinder and calls setActivity, then showBall, hideBall or
 * destroyBall. FloatingBall reports state changes and menu taps back through listener. listener
 * reads the activity field with !!, so its callbacks need setActivity to have run first.
 */
package cn.evmevex.eyuangame.core.impl.floatball

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import android.widget.ImageView

import cn.evmevex.eyuangame.core.entity.FloatFeature
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder
import cn.evmevex.eyuangame.core.impl.center.HybridActivity
import cn.evmevex.eyuangame.core.impl.center.MemberActivity
import cn.evmevex.eyuangame.core.ui.floatball.BallMenu
import cn.evmevex.eyuangame.core.ui.floatball.FloatingBall
import cn.evmevex.eyuangame.core.utils.BitmapLoader
import cn.evmevex.support.ResUtils
import cn.evmevex.support.encryption.Md5Utils

class FloatCenterService : Service() {

    /**
     * Stays null until setActivity runs. Until then showBall does nothing, and any listener
     * callback that reaches activity!! throws.
     */
    private var activity: Activity? = null
    /**
     * Created only in showBall. destroyBall does not clear it, so a later showBall calls show on
     * the same instance.
     */
    private var floatBall: FloatingBall? = null

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Only the listener callbacks see a new activity. A ball that already exists keeps the
     * activity it was built with.
     */
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Does nothing while no activity is set. The ball is built once, with the activity and
     * the landscape flag current at that moment, and later calls reuse it.
     */
    fun showBall() {
        activity?.let {
            if (floatBall == null) {
                floatBall = FloatingBall(
                    it,
                    AreaCodeHolder.isLandscape,
                    listener
                )
            }
            floatBall?.show()
        }

    }

    fun hideBall() {
        floatBall?.hide()
    }

    fun destroyBall() {
        floatBall?.destroy()
    }

    /**
     * Each bind returns a new binder, but every binder points to this same service instance.
     */
    override fun onBind(intent: Intent?): IBinder {
        return FloatCenterServiceBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Gives a caller the service object itself. A caller can only cast to this type when the
     * service runs in its own process.
     */
    inner class FloatCenterServiceBinder : Binder() {
        val service: FloatCenterService = this@FloatCenterService
    }

    /**
     * Built when the service is constructed, so it is ready before showBall passes it to
     * FloatingBall.
     */
    private val listener = object : FloatingBall.Callback {
        override fun onBallUpdated(ballView: ImageView, onLeftSide: Boolean, expanded: Boolean) {
            // Expanded shows the side icon at 0.8 alpha, and collapsed shows the central icon at
            // full alpha. In each case an empty URL falls back to a bundled drawable. For example,
            // expanded on the left with iconLeftUrl empty uses the drawable
            // yyxx_float_logo_left_img.
            if(expanded) {
                ballView.alpha = 0.8f
                if(onLeftSide) {
                    if (TextUtils.isEmpty(AreaCodeHolder.initBean.floatCfg.iconLeftUrl)) {
                        // 悬浮按钮本地
                        ballView.setBackgroundResource(
                            ResUtils.getResId(
                                activity,
                                "yyxx_float_logo_left_img",
                                "drawable"
                            )
                        )
                    } else {
                        // The cache key is the MD5 of the URL. This only reads a bitmap cached
                        // under that name, and nothing here downloads it.
                        val cacheName =
                            Md5Utils.encodeByMD5(AreaCodeHolder.initBean.floatCfg.iconLeftUrl)
                        val bm = BitmapLoader.loadCachedBitmap(activity!!, cacheName)
                        ballView.setImageBitmap(bm)
                    }
                } else {
                    if (TextUtils.isEmpty(AreaCodeHolder.initBean.floatCfg.iconRightUrl)) {
                        // 悬浮按钮本地
                        ballView.setBackgroundResource(
                            ResUtils.getResId(
                                activity,
                                "yyxx_float_logo_right_img",
                                "drawable"
                            )
                        )
                    } else {
                        val cacheName =
                            Md5Utils.encodeByMD5(AreaCodeHolder.initBean.floatCfg.iconRightUrl)
                        val bm = BitmapLoader.loadCachedBitmap(activity!!, cacheName)
                        ballView.setImageBitmap(bm)
                    }
                }
            } else {
                // Collapsed state uses the same empty-or-cached choice, but with iconUrl.
                ballView.alpha = 1f
                if(TextUtils.isEmpty(AreaCodeHolder.initBean.floatCfg.iconUrl)) {
                    // 悬浮按钮本地
                    ballView.setBackgroundResource(
                        ResUtils.getResId(
                            activity,
                            "yyxx_float_logo_img",
                            "drawable"
                        )
                    )
                } else {
                    val cacheName =
                        Md5Utils.encodeByMD5(AreaCodeHolder.initBean.floatCfg.iconUrl)
                    val bm = BitmapLoader.loadCachedBitmap(activity!!, cacheName)
                    ballView.setImageBitmap(bm)
                }
            }
        }

        override fun onExpandChanged(expanded: Boolean) {
        }

        // Rebuilt from the current config on every read, in a fixed order: member, gift, support,
        // charge, invite. The member entry needs only switchOn == 1. The others also need a
        // non-empty url, because bindMenuItem opens that url. For example, gifCfg with switchOn 1
        // and an empty url is left out.
        override val menuItems: MutableList<BallMenu.FloatItem> get() {
            val items = ArrayList<BallMenu.FloatItem>()
            // 检查是否开启
            // 账号
            if (AreaCodeHolder.initBean.floatCfg.memberCfg.switchOn == 1) items.add(
                BallMenu.FloatItem(
                    FloatFeature.FEATURE_MEMBER, AreaCodeHolder.initBean.floatCfg.memberCfg.iconUrl, ""
                )
            )
            // 福利
            if (AreaCodeHolder.initBean.floatCfg.gifCfg.switchOn == 1 && !TextUtils.isEmpty(
                    AreaCodeHolder.initBean.floatCfg.gifCfg.url
                ))
                items.add(
                    BallMenu.FloatItem(
                        FloatFeature.FEATURE_GIF,
                        AreaCodeHolder.initBean.floatCfg.gifCfg.iconUrl,
                        AreaCodeHolder.initBean.floatCfg.gifCfg.url
                    )
                )
            // 客服
            if (AreaCodeHolder.initBean.floatCfg.gmCfg.switchOn == 1 && !TextUtils.isEmpty(
                    AreaCodeHolder.initBean.floatCfg.gmCfg.url
                ))
                items.add(
                    BallMenu.FloatItem(
                        FloatFeature.FEATURE_GM,
                        AreaCodeHolder.initBean.floatCfg.gmCfg.iconUrl,
                        AreaCodeHolder.initBean.floatCfg.gmCfg.url
                    )
                )
            // 充值
            if (AreaCodeHolder.initBean.floatCfg.chargeCfg.switchOn == 1 && !TextUtils.isEmpty(
                    AreaCodeHolder.initBean.floatCfg.chargeCfg.url
                ))
                items.add(
                    BallMenu.FloatItem(
                        FloatFeature.FEATURE_CHARGE,
                        AreaCodeHolder.initBean.floatCfg.chargeCfg.iconUrl,
                        AreaCodeHolder.initBean.floatCfg.chargeCfg.url
                    )
                )
            // 邀请
            if (AreaCodeHolder.initBean.floatCfg.inviteCfg.switchOn == 1 && !TextUtils.isEmpty(
                    AreaCodeHolder.initBean.floatCfg.inviteCfg.url
                ))
                items.add(
                    BallMenu.FloatItem(
                        FloatFeature.FEATURE_INVITE,
                        AreaCodeHolder.initBean.floatCfg.inviteCfg.iconUrl,
                        AreaCodeHolder.initBean.floatCfg.inviteCfg.url
                    )
                )
            return items
        }

        // The member entry opens MemberActivity. Every other listed type opens HybridActivity with
        // the url stored on the item. index is not used, and a type not listed here does nothing.
        override fun bindMenuItem(item: BallMenu.FloatItem, index: Int) {
            when (item.type) {
                FloatFeature.FEATURE_MEMBER -> MemberActivity.start(activity!!)
                FloatFeature.FEATURE_GIF -> HybridActivity.start(activity!!, item.url)
                FloatFeature.FEATURE_GM -> HybridActivity.start(activity!!, item.url)
                FloatFeature.FEATURE_CHARGE -> HybridActivity.start(activity!!, item.url)
                FloatFeature.FEATURE_INVITE -> HybridActivity.start(activity!!, item.url)
            }
        }

    }
}
