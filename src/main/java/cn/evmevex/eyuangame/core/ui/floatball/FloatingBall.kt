/*
 * A draggable floating ball that is added straight to the activity's window through WindowManager
 * and opens a PopupWindow menu when tapped. The init block builds the window parameters and the
 * view tree (this view, then rootLayout, then contentLayout, then ballView), attaches the view and
 * starts a repeating worker. Touches on the ball cancel the worker, move the window while
 * dragging, and on release snap it to the nearer horizontal edge. Release then either restarts the
 * worker or toggles the menu. When the worker fires, it posts to a main-thread handler that
 * shrinks the ball to half width. The Callback supplies the icon, the menu items and click
 * handling.
 */
package cn.evmevex.eyuangame.core.ui.floatball

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import cn.evmevex.eyuangame.core.ui.floatball.BallMenu.FloatItem
import cn.evmevex.eyuangame.core.ui.floatball.BallMenu.MenuDataSource
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.scheduler.ScheduledWorker
import java.util.concurrent.TimeUnit

/**
 * 悬浮球
 */
class FloatingBall(
        private val activity: Activity,
        private val useLayoutInScreen: Boolean,
        private val callback: Callback
) : FrameLayout(activity), View.OnTouchListener {

    private lateinit var windowManager: WindowManager
    private lateinit var layoutParams: WindowManager.LayoutParams
    private lateinit var rootLayout: LinearLayout
    private lateinit var contentLayout: FrameLayout
    private lateinit var ballView: ImageView
    private lateinit var ballMenu: BallMenu
    private lateinit var menuWindow: PopupWindow
    /**
     * Set once a move passes the 3 px threshold; on ACTION_UP it decides between restarting the
     * worker and toggling the menu.
     */
    private var dragged = false
    /**
     * Finger position inside the ball at ACTION_DOWN, in view coordinates. Subtracting it from raw
     * screen coordinates keeps the grabbed point under the finger while dragging.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Mirrors whether the popup is open, so setExpanded can refuse to shrink the ball while the
     * menu is up.
     */
    private var menuShowing = false
    private var expanded = false
    private var onLeftSide = true //是否在左侧
    /**
     * Written only by the data source's getItems. The popup width in initViews reads it, so the
     * width is based on zero items unless BallMenu has already asked for items by then.
     */
    private var menuItemCount = 0
    private var hasStatusBar = false //是否有状态栏

    interface Callback {
        /**
         * 更新悬浮球
         */
        fun onBallUpdated(view: ImageView, onLeftSide: Boolean, expanded: Boolean)

        /**
         * 弹出菜单数据源
         */
        val menuItems: MutableList<FloatItem>

        /**
         * 绑定菜单
         */
        fun bindMenuItem(item: FloatItem, index: Int)

        /**
         * 展开变化
         *
         * @param expanded 是否展开
         */
        fun onExpandChanged(expanded: Boolean)
    }

    /**
     * Gravity LEFT or TOP makes x and y plain offsets from the top-left corner, which onTouch
     * writes directly. FLAG_NOT_FOCUSABLE keeps key input with the activity window.
     */
    private fun initWindowParams() {
        windowManager = activity.windowManager
        layoutParams = WindowManager.LayoutParams()
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.gravity = Gravity.LEFT or Gravity.TOP
        //默认放在左边垂直方向中间
        layoutParams.x = 0
        layoutParams.y = DensityUtils.getHeightAndWidth(activity)[1] / 2
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
    }

    /**
     * The ball starts as a 45 dp square. The menu data source forwards item requests and clicks to
     * the Callback.
     */
    private fun initViews() {
        rootLayout = LinearLayout(activity)
        rootLayout.layoutParams = ViewGroup.LayoutParams(DensityUtils.dip2px(activity, 45f), DensityUtils.dip2px(activity, 45f))
        contentLayout = FrameLayout(activity)
        contentLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //初始化布局
        ballView = ImageView(activity)
        ballView.layoutParams = ViewGroup.LayoutParams(DensityUtils.dip2px(activity, 45f), DensityUtils.dip2px(activity, 45f))
        // Gives the host the first chance to set the icon, for the left side and not expanded.
        callback.onBallUpdated(ballView, onLeftSide, false)
        ballView.scaleType = ImageView.ScaleType.FIT_XY
        ballView.setOnTouchListener(this)
        contentLayout.addView(ballView)
        //初始化菜单
        ballMenu = BallMenu(activity, object : MenuDataSource {
            override fun getItems(): MutableList<FloatItem> {
                    menuItemCount = callback.menuItems.size
                    return callback.menuItems
                }

            override fun onItemClick(item: FloatItem, position: Int) {
                callback.bindMenuItem(item, position)
            }
        })
        //初始化悬浮球菜单弹窗
        menuWindow = PopupWindow(activity)
        menuWindow.contentView = ballMenu.getContentView()
        // Allows one 45 dp slot per item plus one more. For example, 3 items give dip2px of 180.
        menuWindow.width = DensityUtils.dip2px(activity, menuItemCount * 45f + 45f)
        menuWindow.height = DensityUtils.dip2px(activity, 45f)
        // Focusable, together with a background drawable and outside touchability, lets a touch
        // outside the popup dismiss it. Every dismissal then clears menuShowing and restarts the
        // worker.
        menuWindow.isFocusable = true
        menuWindow.setBackgroundDrawable(ColorDrawable())
        menuWindow.isOutsideTouchable = true
        menuWindow.setOnDismissListener {
            menuShowing = false
            startTimer()
        }
        if (useLayoutInScreen) {
            forceLayoutInScreen()
        }
        rootLayout.addView(contentLayout)
    }

    /**
     * Bound to the main looper so view changes from the worker's message run on the UI thread,
     * whatever thread the worker uses.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1000) {
                //说明10秒后仍旧没有点击,进入展开模式
                setExpanded(true)
                callback.onBallUpdated(ballView, onLeftSide, true)
                // Cancelling here makes the shrink happen once for each startTimer call rather
                // than every 10 seconds.
                timer?.cancel()
            }
        }
    }
    private var timer: ScheduledWorker? = null

    /**
     * Passing true shrinks this view and the ball to 22.5 by 45 dp (half the ball); passing false
     * restores 45 by 45. Example: tapping a shrunk ball opens the menu, and the later
     * setExpanded(false) still runs because expanded is true, so the ball grows back.
     */
    private fun setExpanded(value: Boolean) {
        if (menuShowing && !expanded) {
            return
        }
        expanded = value
        if (value) {
            rootLayout.layoutParams = FrameLayout.LayoutParams(
                    DensityUtils.dip2px(activity, 22.5f),
                    DensityUtils.dip2px(activity, 45f))
            setLayoutParams(FrameLayout.LayoutParams(DensityUtils.dip2px(activity, 22.5f), DensityUtils.dip2px(activity, 45f)))
            // The ball reuses this view's new parameters, so it takes the same width.
            contentLayout.updateViewLayout(ballView, getLayoutParams())
        } else {
            rootLayout.layoutParams = FrameLayout.LayoutParams(DensityUtils.dip2px(activity, 45f), DensityUtils.dip2px(activity, 45f))
            setLayoutParams(FrameLayout.LayoutParams(DensityUtils.dip2px(activity, 45f), DensityUtils.dip2px(activity, 45f)))
            contentLayout.updateViewLayout(ballView, getLayoutParams())
        }
    }

    /**
     * 展示菜单
     */
    private fun toggleMenu() {
        if (menuShowing) {
            menuShowing = false
            menuWindow.dismiss()
        } else {
            menuShowing = true
            callback.onExpandChanged(false)
            ballMenu.setAlignToEnd(onLeftSide)
            // With a status bar, a MIUI notch flag or a display cutout, y is moved down by the
            // status bar height. Otherwise the window y is used as is.
            if (hasStatusBar) {
                menuWindow.showAtLocation(ballMenu.getContentView(), Gravity.NO_GRAVITY,
                        layoutParams.x + 10, layoutParams.y + getStatusBarHeight(activity))
            } else if (hasMiuiNotch()) {
                menuWindow.showAtLocation(ballMenu.getContentView(), Gravity.NO_GRAVITY,
                        layoutParams.x + 10, layoutParams.y + getStatusBarHeight(activity))
            } else if (hasDisplayCutout(activity)) {
                menuWindow.showAtLocation(ballMenu.getContentView(), Gravity.NO_GRAVITY,
                        layoutParams.x + 10, layoutParams.y + getStatusBarHeight(activity))
            } else {
                menuWindow.showAtLocation(ballMenu.getContentView(), Gravity.NO_GRAVITY,
                        layoutParams.x + 10, layoutParams.y)
            }
        }
    }

    /**
     * 超过10s后展开
     */
    private fun startTimer() {
        timer?.invokeAtFixedRate({
            handler.sendEmptyMessage(1000)
        }, 10, 10, TimeUnit.SECONDS)
    }

    /**
     * 通过反射开启PopupWindow的mLayoutInScreen
     */
    private fun forceLayoutInScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val field = PopupWindow::class.java.getDeclaredField("mLayoutInScreen")
                field.isAccessible = true
                field[menuWindow] = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度的像素值
     */
    private fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    /**
     * 根据miui判断是否是刘海屏
     */
    private fun hasMiuiNotch(): Boolean {
        var result = false
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            val ret = method.invoke(null, "ro.miui.notch", 0) as Int
            if (ret == 1)
                result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 根据API28判断是否是刘海屏
     */
    private fun hasDisplayCutout(activity: Activity): Boolean {
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val windowInsets = activity.window.decorView.rootWindowInsets
                if (windowInsets != null) {
                    val displayCutout = windowInsets.displayCutout
                    result = displayCutout != null
                }
            } catch (e: Exception) {
                result = false
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Acts only from GONE, so repeated calls don't start the worker twice.
     */
    fun show() {
        if (visibility == GONE) {
            startTimer()
            ballView.visibility = VISIBLE
            contentLayout.visibility = VISIBLE
            rootLayout.visibility = VISIBLE
            visibility = VISIBLE
        }
    }

    /**
     * Acts only from VISIBLE. It closes the menu and stops the worker before hiding every layer.
     */
    fun hide() {
        if (visibility == VISIBLE) {
            if (menuShowing) {
                menuShowing = false
                menuWindow.dismiss()
            }
            if (timer != null) {
                timer!!.cancel()
            }
            ballView.visibility = GONE
            contentLayout.visibility = GONE
            rootLayout.visibility = GONE
            visibility = GONE
        }
    }

    /**
     * Nulling timer turns later startTimer calls, such as one from the menu's dismiss listener,
     * into no-ops. The final removeView undoes the addView made in init.
     */
    fun destroy() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        menuWindow.dismiss()
        contentLayout.removeAllViews()
        rootLayout.removeAllViews()
        removeAllViews()
        windowManager.removeView(this)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Any touch stops the pending shrink. ACTION_UP restarts it after a drag, and menu
        // dismissal restarts it otherwise.
        if (timer != null) {
            timer!!.cancel()
        }
        val rawX = event.rawX //获取相对屏幕的坐标，即以屏幕左上角为原点
        val rawY = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragged = false
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                val y = event.y
                //防抖机制
                if (Math.abs(downX - x) > 3 || Math.abs(downY - y) > 3) {
                    // Example: grabbing the ball at (20, 30) with the finger at raw (500, 800)
                    // puts the window at (480, 770).
                    layoutParams.x = (rawX - downX).toInt()
                    layoutParams.y = (rawY - downY).toInt()
                    windowManager.updateViewLayout(this, layoutParams) //刷新显示
                    dragged = true
                    if (menuWindow.isShowing) {
                        menuWindow.dismiss()
                        menuShowing = false
                    }
                    // Returning false during a real drag and true for other events is what this
                    // listener reports back to the view.
                    return false
                }
            }
            MotionEvent.ACTION_UP -> {
                v.performClick()
                //贴边悬浮
                if (layoutParams.x <= DensityUtils.getHeightAndWidth(activity)[0] / 2) { //靠左/右
                    layoutParams.x = 0
                    onLeftSide = true
                } else {
                    layoutParams.x = DensityUtils.getHeightAndWidth(activity)[0]
                    onLeftSide = false
                }
                windowManager.updateViewLayout(this, layoutParams) //刷新显示
                if (dragged) {
                    startTimer()
                } else { //展示菜单
                    toggleMenu()
                }
                // Runs after toggleMenu, so its guard sees the new menuShowing value.
                setExpanded(false)
                callback.onBallUpdated(ballView, onLeftSide, false)
            }
        }
        return true
    }

    /**
     * Placed after the property initializers, so handler already exists and the null timer
     * initializer cannot overwrite the worker assigned below.
     */
    init {
        // The masked value is either 0 or FLAG_FULLSCREEN. The ball treats the
        // window as having a status bar only when the activity is not fullscreen.
        hasStatusBar = !(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == WindowManager.LayoutParams.FLAG_FULLSCREEN)

        initWindowParams()
        initViews()
        addView(rootLayout)
        // Attached before the worker starts, so the first shrink message always finds the views in
        // the window.
        windowManager.addView(this, layoutParams)
        //开启计时器
        timer = ScheduledWorker(1)
        startTimer()
    }
}
