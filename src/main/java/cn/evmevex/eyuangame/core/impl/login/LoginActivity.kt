/*
 * Runs the SDK login screen. start() stores the result callback and the auto-login flag in
 * companion state, then launches this activity. onCreate builds the sign-in helper and the tabbed
 * login views, then checkAutoLogin picks one of three screens from the last saved session: the
 * login-method chooser, the tabbed input view, or an auto-login dialog with a countdown. Countdown
 * ticks from the shared SmsCountdown go through a main-looper Handler, and at zero they trigger
 * autoSignIn with the saved session's login type. Sign-in results come back through
 * UserSignInImpl.LoginCallback, which closes the dialogs and finishes on success, or falls back to
 * the chooser on error, and reports either result to the stored callback.
 */
package cn.evmevex.eyuangame.core.impl.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.entity.Session
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder
import cn.evmevex.eyuangame.core.impl.login.launcher.LoginLauncherFragment
import cn.evmevex.eyuangame.core.internal.ChargeCallback
import cn.evmevex.eyuangame.core.linking.Linking
import cn.evmevex.eyuangame.core.ui.NoScrollViewPager
import cn.evmevex.eyuangame.core.ui.dialog.AutoLoginDialog
import cn.evmevex.eyuangame.core.ui.dialog.ChooseLoginDialog
import cn.evmevex.eyuangame.core.utils.SessionUtils
import cn.evmevex.eyuangame.core.utils.SmsCountdown
import cn.evmevex.eyuangame.core.utils.SmsCountdown.CountdownListener
import cn.evmevex.support.AndroidBug5497Workaround
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import com.google.android.material.tabs.TabLayout

class LoginActivity : FragmentActivity(), View.OnClickListener {
    
    private lateinit var loginContainer: ConstraintLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: NoScrollViewPager
    // 自动登陆弹窗
    private var autoLoginDialog: AutoLoginDialog? = null
    // 选择登陆方式弹窗
    private var chooseLoginDialog: ChooseLoginDialog? = null
    
    /**
     * Assigned in onCreate before initViews runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userSignInImpl: UserSignInImpl
        private set

    /**
     * The drawable ids are resolved in initViews. A "Selected" id styles the active tab and a
     * "Select" id styles the inactive one, as the tab listener pairs them by position.
     */
    private var leftSelectDrawable: Int = 0
    private var leftSelectedDrawable: Int = 0
    private var rightSelectDrawable: Int = 0
    private var rightSelectedDrawable: Int = 0
    
    /**
     * When false, showChooseLoginDialog only dismisses any open chooser and returns without
     * showing a new one.
     */
    private var showChooseDialog = true
    /**
     * True only while the auto-login countdown dialog is the active path. autoSignIn and onError
     * both clear it and re-enable the chooser.
     */
    private var autoLoginActive = false

    /**
     * Bound to the main looper, so tick callbacks from SmsCountdown update the dialog views on the
     * main thread, whatever thread the callbacks run on.
     */
    private val messageHandler = MessageHandler()

    private inner class MessageHandler: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when(msg.what){
                // obj holds the boxed Int from onTick. The equality check unboxes it, so the tick
                // that reports 0 posts the auto sign-in message.
                MSG_SMS_COUNTDOWN -> {
                    val countdown = msg.obj
                    autoLoginDialog?.tvNum?.text = "(${countdown}s)"
                    if (countdown == 0) {
                        sendEmptyMessage(MSG_START_AUTO_LOGIN)
                    }
                }
                // Any of three conditions drops the request without a result: auto-login disabled,
                // no saved session, or the activity already finishing.
                MSG_START_AUTO_LOGIN -> {
                    Logger.d("发起自动登录")
                    if (autoLoginDisabled) {
                        return
                    }
                    session ?: return
                    if (!this@LoginActivity.isFinishing) {
                        autoSignIn()
                    }
                }
            }
        }
    }

    /**
     * Reads the last session into the shared companion field. No session shows the chooser. A
     * session with auto-login off shows the input view and disables the chooser. Otherwise it
     * opens the countdown dialog showing the account label.
     */
    private fun checkAutoLogin() {
        // 关闭上次弹窗
        autoLoginDialog?.dismiss()
        autoLoginDialog = null
        session = SessionUtils.instance.getLastSession(this)
        if (session == null){
            // 没有session直接显示选择登陆方式弹窗
            showChooseDialog = true
            autoLoginActive = false
            showChooseLoginDialog()
            return
        }

        if (!autoLogin){
            // 没有自动登陆
            showChooseDialog = false
            autoLoginActive = false
            showLoginView()
            return
        }

        autoLoginDialog = AutoLoginDialog(this)
        var userName = ""
        session?.let { se ->
            if (autoLogin) {
                showChooseDialog = false
                autoLoginActive = true
                userName = when (se.loginType) {
                    LOGIN_GUEST -> {
                        ResUtils.getResString(this, "yyxx_tv_login_guest")
                    }
                    LOGIN_FB -> {
                        ResUtils.getResString(this, "yyxx_tv_login_facebook")
                    }
                    LOGIN_GOOGLE -> {
                        ResUtils.getResString(this, "yyxx_tv_login_google")
                    }
                    LOGIN_PASSWORD -> {
                        // Long names are shortened for the dialog. A 20-character name becomes its
                        // first 12 characters plus "...", which is 15 characters. A name of
                        // exactly 15 characters is shown in full.
                        if (se.userName.length > 15) {
                            se.userName.substring(0, 12) + "..."
                        } else {
                            se.userName
                        }
                    }
                    else -> {
                        ""
                    }
                }
            }
        }

        // The dialog is always non-null here, because it was created above on the only path that
        // reaches this point.
        autoLoginDialog?.let {
            it.tvAccount.text = userName
            // 开始倒计时
            startCountdown()
            // 切换登陆方式按钮
            it.btnSwitch.setOnClickListener {
                // Stops the shared countdown through the dismiss helper, so no further ticks
                // arrive, and then reveals the tab input view instead of signing in.
                dismissAutoLoginDialog()
                showLoginView()
            }

            it.show()
        }
    }

    /**
     * Always dismisses the previous chooser, even when showChooseDialog is false. Each button's
     * tag selects its branch in onClick. A tracking event is sent only when the dialog is actually
     * shown.
     */
    private fun showChooseLoginDialog(){
        // 关闭上次弹窗
        chooseLoginDialog?.dismiss()
        chooseLoginDialog = null
        if (!showChooseDialog) {
            return
        }
        chooseLoginDialog = ChooseLoginDialog(this)
        chooseLoginDialog?.run {
            typeGoogle.tag = CHOOSE_LOGIN_GOOGLE
            typeGoogle.setOnClickListener(this@LoginActivity)
            typeFacebook.tag = CHOOSE_LOGIN_FB
            typeFacebook.setOnClickListener(this@LoginActivity)
            typeAccount.tag = CHOOSE_LOGIN_BACK_TO_INPUT
            typeAccount.setOnClickListener(this@LoginActivity)
            typeGuest.tag = CHOOSE_LOGIN_GUEST
            typeGuest.setOnClickListener(this@LoginActivity)

            // Back on the chooser consumes the key and finishes the whole activity. The stored
            // login callback is not invoked on this path.
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissChooseLoginDialog()
                    this@LoginActivity.finish()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
            show()
        }
        val event = SdkEvent().apply {
            setEventName("choose_login_page")
        }
        Linking.instance.trackEvent(this, event)
    }
    
    /**
     * Sets the content view and wires the tabs to the pager, then hides the login container.
     * checkAutoLogin decides later whether it becomes visible.
     */
    private fun initViews(){
        // In landscape the window pans for the keyboard. Otherwise AndroidBug5497Workaround resizes
        // the layout, so only one of the two is ever applied.
        if (AreaCodeHolder.isLandscape) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        setContentView(ResUtils.getResId(this, "yyxx_login", "layout"))
        if (!AreaCodeHolder.isLandscape) {
            AndroidBug5497Workaround.assistActivity(this)
        }

        val container: ConstraintLayout = findViewById(ResUtils.getResId(this, "yyxx_login_container", "id"))
        loginContainer = findViewById(ResUtils.getResId(this, "yyxx_cl_login", "id"))
        loginContainer.visibility = View.VISIBLE
        
        tabLayout = findViewById(ResUtils.getResId(this, "yyxx_tl", "id"))
        if (AreaCodeHolder.isLandscape) {
            // 通过反射放宽tab最小宽度
            val tabMinWidth = TabLayout::class.java.getDeclaredField("requestedTabMinWidth")
                    .apply { isAccessible = true }
            // Writes TabLayout's private requestedTabMinWidth field through reflection to set a
            // 160dp minimum width. getDeclaredField throws NoSuchFieldException if the Material
            // library has no field by that name.
            tabMinWidth.set(tabLayout,
                DensityUtils.dip2px(this, 160f))
        }
        
        viewPager = findViewById(ResUtils.getResId(this, "yyxx_vp", "id"))
        
        // The string array supplies the tab titles that LoginPagerAdapter builds its pages from.
        val tabs = resources.getStringArray(ResUtils.getResId(this, "yyxx_login_tab", "array"))
        val adapter = LoginPagerAdapter(tabs, supportFragmentManager)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        leftSelectDrawable = ResUtils.getResId(this, "yyxx_tab_left_select", "drawable")
        leftSelectedDrawable = ResUtils.getResId(this, "yyxx_tab_left_selected", "drawable")
        rightSelectDrawable = ResUtils.getResId(this, "yyxx_tab_right_select", "drawable")
        rightSelectedDrawable = ResUtils.getResId(this, "yyxx_tab_right_selected", "drawable")

        // Starts with tab 0 styled as active, matching the pager's initial page.
        setTabDrawables(leftSelectedDrawable, rightSelectDrawable)

        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only positions 0 and 1 are restyled. Any further tab keeps its existing
                // background.
                when(tabLayout.selectedTabPosition) {
                    0 -> setTabDrawables(leftSelectedDrawable, rightSelectDrawable)
                    1 -> setTabDrawables(leftSelectDrawable, rightSelectedDrawable)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // currentFragment is still the outgoing page when this fires, so an open account
                // dropdown on the launcher fragment is closed before the page switches.
                val fragment = adapter.currentFragment
                if (fragment is LoginLauncherFragment) {
                    fragment.dismissAccountList()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        hideLoginView() //默认隐藏login界面
    }

    /**
     * The TabLayout's first child is the strip that holds the tab views, so index 0 and index 1
     * are the left and right tabs. The padding is saved and restored because setting a background
     * drawable can replace the view's padding. The API 17 guard matches the use of paddingStart
     * and paddingEnd, so nothing is restyled below that level.
     */
    private fun setTabDrawables(left: Int, right: Int){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val g = tabLayout.getChildAt(0) as ViewGroup
            val tabLeft = g.getChildAt(0)
            val tabRight = g.getChildAt(1)
            if (tabLeft != null) {
                val paddingStart = tabLeft.paddingStart
                val paddingTop = tabLeft.paddingTop
                val paddingEnd = tabLeft.paddingEnd
                val paddingBottom = tabLeft.paddingBottom
                ViewCompat.setBackground(tabLeft, ContextCompat.getDrawable(tabLeft.context, left))
                ViewCompat.setPaddingRelative(tabLeft, paddingStart, paddingTop, paddingEnd, paddingBottom)
            }
            if (tabRight != null) {
                val paddingStart = tabRight.paddingStart
                val paddingTop = tabRight.paddingTop
                val paddingEnd = tabRight.paddingEnd
                val paddingBottom = tabRight.paddingBottom
                ViewCompat.setBackground(tabRight, ContextCompat.getDrawable(tabRight.context, right))
                ViewCompat.setPaddingRelative(tabRight, paddingStart, paddingTop, paddingEnd, paddingBottom)
            }
        }
    }

    /**
     * OR-ing the sticky flag leaves the value unchanged only when that bit is already set, and in
     * that case nothing is rewritten. Otherwise it adds hide-navigation, fullscreen and
     * immersive-sticky, each only on an API level that defines it.
     */
    private fun setFullScreenFlags(){
        var flags = window.decorView.systemUiVisibility
        val immersive = (flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == flags
        if (!immersive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
            window.decorView.systemUiVisibility = flags
        }
    }

    /**
     * On ACTION_DOWN the keyboard is hidden if the focused EditText was touched outside its
     * bounds, and the event then follows normal activity dispatch. Other actions go straight to
     * the window and then to onTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN){
            val v = currentFocus
            if (isTouchOutsideEditText(v, ev)){
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // v is non-null here because isTouchOutsideEditText returns true only when v is an
                // EditText.
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        return window.superDispatchTouchEvent(ev) || onTouchEvent(ev)
    }
    
    /**
     * Edges count as outside. For example, an EditText at (100, 200) sized 300×50 spans x 100–400
     * and y 200–250, so a touch at x=400 returns true. Non-EditText focus always returns false.
     */
    private fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean{
        if (v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return event.x <= left || event.x >= right || event.y <= top || event.y >= bottom
        }
        return false
    }

    /**
     * Companion fields are static, so they are shared by every LoginActivity instance and persist
     * after the activity finishes.
     */
    companion object {
        private const val MSG_SMS_COUNTDOWN = 101
        private const val MSG_START_AUTO_LOGIN = 200

        private const val CHOOSE_LOGIN_GOOGLE = 1005
        private const val CHOOSE_LOGIN_FB = 1006
        private const val CHOOSE_LOGIN_BACK_TO_INPUT = 1007
        private const val CHOOSE_LOGIN_GUEST = 1008

        /**
         * These are the Session.loginType values that checkAutoLogin and autoSignIn switch on. Any
         * other value gives an empty label and no sign-in.
         */
        private const val LOGIN_GUEST = 0
        private const val LOGIN_FB = 1
        private const val LOGIN_GOOGLE = 3
        private const val LOGIN_PASSWORD = 4

        /**
         * Passed to SmsCountdown.start as the length of the auto-login countdown.
         */
        private const val SWITCH_COUNTDOWN = 2

        private var loginCallback: ChargeCallback? = null
        /**
         * Refreshed by each checkAutoLogin call and read later by the handler and autoSignIn.
         */
        private var session: Session? = null
        private var autoLogin = false
        private var autoLoginDisabled = false

        /**
         * Sets the callback and flags before startActivity, so the new instance's onCreate sees
         * them. It also clears autoLoginDisabled on every launch.
         */
        fun start(activity: Activity, isAutoLogin: Boolean, callback: ChargeCallback) {
            loginCallback = callback
            autoLogin = isAutoLogin
            autoLoginDisabled = false
            activity.startActivity(Intent(activity, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Stops the shared SmsCountdown together with the dialog. It does nothing when no auto-login
     * dialog is open.
     */
    private fun dismissAutoLoginDialog(){
        autoLoginDialog?.let {
            it.dismiss()
            SmsCountdown.instance.stop()
            autoLoginDialog = null
        }
    }

    private fun dismissChooseLoginDialog(){
        chooseLoginDialog?.let {
            it.dismiss()
            chooseLoginDialog = null
        }
    }

    /**
     * Dispatches on the saved session's login type. Password sessions resend the stored user name
     * and password, and an unrecognized type starts no sign-in and reports nothing.
     */
    private fun autoSignIn() {
        session?.let { se ->
            // Resets auto-login state before signing in, so a failure reaches onError with
            // showChooseDialog already true.
            if (autoLoginActive) {
                autoLoginActive = false
                showChooseDialog = true
                dismissAutoLoginDialog()
            }
            when (se.loginType){
                LOGIN_GUEST -> userSignInImpl.loginAsGuest(this)
                LOGIN_FB -> userSignInImpl.loginWithFacebook(this)
                LOGIN_GOOGLE -> userSignInImpl.loginWithGoogle(this)
                LOGIN_PASSWORD -> userSignInImpl.loginWithPassword(this, se.userName, se.pwd)
                else -> {}
            }
        }
    }

    /**
     * SmsCountdown is a shared instance. If it is still running, for example from an earlier
     * instance of this screen, only the listener is swapped so ticks reach this handler without
     * restarting the count.
     */
    private fun startCountdown() {
        val sc = SmsCountdown.instance
        if (!sc.isRunning){
            sc.start(SWITCH_COUNTDOWN, object: CountdownListener {
                override fun onTick(timeLeft: Int) {
                    val message = Message.obtain()
                    message.what = MSG_SMS_COUNTDOWN
                    message.obj = timeLeft
                    messageHandler.sendMessage(message)
                }
            })
        } else {
            sc.setListener(object : CountdownListener {
                override fun onTick(timeLeft: Int) {
                    val message = Message.obtain()
                    message.what = MSG_SMS_COUNTDOWN
                    message.obj = timeLeft
                    messageHandler.sendMessage(message)
                }
            })
        }
    }

    /**
     * Only the chooser buttons register this listener, and each gets an Int tag in
     * showChooseLoginDialog. The guest tag has no counterpart in the switch of login types.
     */
    override fun onClick(v: View?) {
        v?.let {
            when(it.tag as Int){
                CHOOSE_LOGIN_GUEST -> userSignInImpl.loginAsGuest(this)
                CHOOSE_LOGIN_GOOGLE -> userSignInImpl.loginWithGoogle(this)
                CHOOSE_LOGIN_FB -> userSignInImpl.loginWithFacebook(this)
                // Reveals the input view but leaves showChooseDialog unchanged, so a later error
                // with the view visible will not reopen the chooser.
                CHOOSE_LOGIN_BACK_TO_INPUT -> {
                    // 返回到输入登录页面
                    chooseLoginDialog?.dismiss()
                    chooseLoginDialog = null
                    loginContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper must exist before initViews, because the pager's fragments are created there.
        // checkAutoLogin needs loginContainer, which initViews assigns.
        userSignInImpl = UserSignInImpl(this, object : UserSignInImpl.LoginCallback {
            override fun onSuccess(json: String) {
                dismissAutoLoginDialog()
                dismissChooseLoginDialog()
                // Finishes before reporting code 0 with the response JSON, after both dialogs are
                // closed.
                this@LoginActivity.finish()
                loginCallback?.onResult(0, json)
            }

            override fun onError(msg: String) {
                if (autoLoginActive) {
                    autoLoginActive = false
                    showChooseDialog = true
                    dismissAutoLoginDialog()
                }
                // A hidden container means the user never reached the input view, as after a
                // failed auto sign-in, so the chooser reappears. Errors from the visible input
                // view only report -1.
                if (loginContainer.visibility == View.GONE) {
                    showChooseLoginDialog()
                }
                loginCallback?.onResult(-1, msg)
            }
        })
        initViews()
        checkAutoLogin()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume because the system can clear immersive flags while the
        // activity is in the background.
        setFullScreenFlags()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the shared countdown so no more ticks are posted to this destroyed activity's
        // handler.
        SmsCountdown.instance.stop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with null data are not forwarded to the sign-in helper.
        data?.run {
            userSignInImpl.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Public, so other code holding this activity can switch between the chooser flow and the tab
     * input view.
     */
    fun showLoginView(){
        loginContainer.visibility = View.VISIBLE
    }

    fun hideLoginView(){
        loginContainer.visibility = View.GONE
    }
}
