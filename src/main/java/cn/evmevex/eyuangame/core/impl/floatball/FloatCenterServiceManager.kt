package cn.evmevex.eyuangame.core.impl.floatball

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils

import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder

/**
 * Process-wide singleton that starts, binds, updates and releases FloatCenterService.
 */
class FloatCenterServiceManager private constructor() {

    private var activity: Activity? = null
    private var serviceIntent: Intent? = null

    private var service : FloatCenterService? = null

    private var bound = false

    companion object {
        val instance: FloatCenterServiceManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            FloatCenterServiceManager()
        }
    }
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The cast only holds because the service runs in this process and returns its local
            // binder. The activity reaches the service only here, so a later startAndBind with
            // another activity does not update an already connected service. A connection that
            // completes after release is ignored.
            if (activity == null) return
            service =
                (binder as FloatCenterService.FloatCenterServiceBinder).service
            service?.setActivity(activity!!)
        }

        override fun onServiceDisconnected(name: ComponentName?) {

        }

    }

    fun startAndBind(activity: Activity) {
        this.activity = activity
        // service is set asynchronously on connection. Until then updateBall logs an error and
        // returns.
        if (service == null) {
            // 初始化逻辑
            serviceIntent = Intent(activity.applicationContext, FloatCenterService::class.java)
            // The service is started as well as bound, so it keeps running after unbinding until
            // stopService in release. The application context keeps the binding independent of the
            // activity's lifecycle.
            activity.applicationContext.startService(serviceIntent)
            activity.applicationContext.bindService(
                serviceIntent,
                connection, Context.BIND_AUTO_CREATE
            )
            bound = true
        }
    }

    fun updateBall() {
        if (service == null) {
            Logger.e("浮标服务未初始化或发生异常")
            return
        }
        // The ball shows only with a login token and floatStatus 1. Any other state hides it.
        if(!TextUtils.isEmpty(SdkBackLoginInfo.instance.token) && AreaCodeHolder.initBean.floatCfg.switchOn == 1) {
            service?.showBall()
        } else {
            hideBall()
        }
    }

    fun hideBall() {
        service?.hideBall()
    }

    fun release() {
        // bound covers a release that comes before the connection has completed.
        if (service != null || bound) {
            service?.destroyBall()
            if (bound) {
                activity?.applicationContext?.unbindService(connection)
                activity?.applicationContext?.stopService(serviceIntent)
                bound = false
            }
            service = null
        }
        serviceIntent = null
        activity = null
    }
}
