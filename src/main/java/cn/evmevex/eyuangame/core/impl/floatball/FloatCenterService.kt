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

/**
 * Bound service that hosts the floating ball in this process. Callers reach it through
 * FloatCenterServiceBinder. setActivity must run before showBall does anything.
 */
class FloatCenterService : Service() {

    private var activity: Activity? = null
    private var floatBall: FloatingBall? = null

    override fun onCreate() {
        super.onCreate()
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    /**
     * Does nothing while no activity is set. The ball is built once, with the activity and
     * floatBallSetting current at that moment, and later calls reuse it.
     */
    fun showBall() {
        activity?.let {
            if (floatBall == null) {
                floatBall = FloatingBall(
                    it,
                    AreaCodeHolder.PreRegisterConfig.floatBallSetting,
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

    override fun onBind(intent: Intent?): IBinder {
        return FloatCenterServiceBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Exposes the service instance itself, so this binder is only usable from within the same
     * process.
     */
    inner class FloatCenterServiceBinder : Binder() {
        val service: FloatCenterService = this@FloatCenterService
    }

    private val listener = object : FloatingBall.Callback {
        // Expanded gives 0.8 alpha and the logo for the side the ball is on. Collapsed gives full
        // alpha and the plain logo. An empty logo URL falls back to a bundled drawable looked up
        // by name. Otherwise the bitmap is read from the cache under the MD5 of that URL, so it
        // has to be cached under that key beforehand.
        override fun onBallUpdated(ballView: ImageView, onLeftSide: Boolean, expanded: Boolean) {
            if(expanded) {
                ballView.alpha = 0.8f
                if(onLeftSide) {
                    if (TextUtils.isEmpty(AreaCodeHolder.PreRegisterConfig.instance.floatConfig.floatLeftLogo)) {
                        // 悬浮按钮本地
                        ballView.setBackgroundResource(
                            ResUtils.getResId(
                                activity,
                                "yyxx_float_logo_left_img",
                                "drawable"
                            )
                        )
                    } else {
                        val cacheName =
                            Md5Utils.encodeByMD5(AreaCodeHolder.PreRegisterConfig.instance.floatConfig.floatLeftLogo)
                        // activity is non-null here because a ball only exists after showBall ran
                        // with an activity set.
                        val bm = BitmapLoader.getCachedBitmap(activity!!, cacheName)
                        ballView.setImageBitmap(bm)
                    }
                } else {
                    if (TextUtils.isEmpty(AreaCodeHolder.PreRegisterConfig.instance.floatConfig.floatRightLogo)) {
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
                            Md5Utils.encodeByMD5(AreaCodeHolder.PreRegisterConfig.instance.floatConfig.floatRightLogo)
                        val bm = BitmapLoader.getCachedBitmap(activity!!, cacheName)
                        ballView.setImageBitmap(bm)
                    }
                }
            } else {
                ballView.alpha = 1f
                if(TextUtils.isEmpty(AreaCodeHolder.PreRegisterConfig.instance.floatConfig.floatLogo)) {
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
                        Md5Utils.encodeByMD5(AreaCodeHolder.PreRegisterConfig.instance.floatConfig.floatLogo)
                    val bm = BitmapLoader.getCachedBitmap(activity!!, cacheName)
                    ballView.setImageBitmap(bm)
                }
            }
        }

        override fun onExpandChanged(expanded: Boolean) {
        }

        // Menu order follows the order of adding: member, gift, GM, charge, invite. Only status 1
        // enables an entry.
        override fun getMenuItems(): MutableList<BallMenu.FloatItem> {
            val items = ArrayList<BallMenu.FloatItem>()
            // 检查是否开启
            // 账号
            if (AreaCodeHolder.PreRegisterConfig.instance.floatConfig.memberMenu.status == 1) items.add(
                BallMenu.FloatItem(
                    FloatFeature.FEATURE_MEMBER, AreaCodeHolder.PreRegisterConfig.instance.floatConfig.memberMenu.name, ""
                )
            )
            // 福利
            if (AreaCodeHolder.PreRegisterConfig.instance.floatConfig.giftMenu.status == 1 && !TextUtils.isEmpty(
                    AreaCodeHolder.PreRegisterConfig.instance.floatConfig.giftMenu.url
                ))
                items.add(
                    BallMenu.FloatItem(
                        FloatFeature.FEATURE_GIF,
                        AreaCodeHolder.PreRegisterConfig.instance.floatConfig.giftMenu.name,
                        AreaCodeHolder.PreRegisterConfig.instance.floatConfig.giftMenu.url
                    )
                )
            // 客服
            if (AreaCodeHolder.PreRegisterConfig.instance.floatConfig.gmMenu.status == 1 && !TextUtils.isEmpty(
                    AreaCodeHolder.PreRegisterConfig.instance.floatConfig.gmMenu.url
                ))
                items.add(
                    BallMenu.FloatItem(
                        FloatFeature.FEATURE_GM,
                        AreaCodeHolder.PreRegisterConfig.instance.floatConfig.gmMenu.name,
                        AreaCodeHolder.PreRegisterConfig.instance.floatConfig.gmMenu.url
                    )
                )
            // 充值
            if (AreaCodeHolder.PreRegisterConfig.instance.floatConfig.chargeMenu.status == 1 && !TextUtils.isEmpty(
                    AreaCodeHolder.PreRegisterConfig.instance.floatConfig.chargeMenu.url
                ))
                items.add(
                    BallMenu.FloatItem(
                        FloatFeature.FEATURE_CHARGE,
                        AreaCodeHolder.PreRegisterConfig.instance.floatConfig.chargeMenu.name,
                        AreaCodeHolder.PreRegisterConfig.instance.floatConfig.chargeMenu.url
                    )
                )
            // 邀请
            if (AreaCodeHolder.PreRegisterConfig.instance.floatConfig.inviteMenu.status == 1 && !TextUtils.isEmpty(
                    AreaCodeHolder.PreRegisterConfig.instance.floatConfig.inviteMenu.url
                ))
                items.add(
                    BallMenu.FloatItem(
                        FloatFeature.FEATURE_INVITE,
                        AreaCodeHolder.PreRegisterConfig.instance.floatConfig.inviteMenu.name,
                        AreaCodeHolder.PreRegisterConfig.instance.floatConfig.inviteMenu.url
                    )
                )
            return items
        }

        // A feature without a branch here is ignored on click.
        override fun bindMenuItem(item: BallMenu.FloatItem, index: Int) {
            when (item.feature) {
                FloatFeature.FEATURE_MEMBER -> MemberActivity.start(activity!!)
                FloatFeature.FEATURE_GIF -> HybridActivity.start(activity!!, item.url)
                FloatFeature.FEATURE_GM -> HybridActivity.start(activity!!, item.url)
                FloatFeature.FEATURE_CHARGE -> HybridActivity.start(activity!!, item.url)
                FloatFeature.FEATURE_INVITE -> HybridActivity.start(activity!!, item.url)
            }
        }

    }
}
