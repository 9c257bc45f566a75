/*
 * Shows a web page in a centered, title-less dialog with a transparent window background, built
 * from a layout that ResUtils looks up by name. Construction first inflates the layout and sizes
 * the window. It then creates a WebView, puts it into the layout's container frame, configures it
 * and loads the given url, or a fixed HTML message when DeviceInfoUtils reports no network. The
 * view setup has to run first, because the container only exists once the layout is the dialog's
 * content. Navigation inside the page goes through AgreementWebClient, and the return icon is
 * exposed as ivReturn.
 */
package cn.evmevex.eyuangame.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView

import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils

class AgreementDialog(
    context: Context,
    url: String,
    private val halfWidth: Boolean
) : Dialog(context) {
    /**
     * Assigned once during construction from the inflated layout; callers can read it, but only
     * this class can set it.
     */
    lateinit var ivReturn: ImageView
        private set

    init {
        initViews(context)
        setupWebView(url)
    }

    private fun initViews(context: Context) {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This request has to come before setContentView, because Android throws if a window
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view =
            LayoutInflater.from(context).inflate(
                ResUtils.getResId(context, "yyxx_agreement_dialog", "layout"), null
            )
        setContentView(view)

        val params = window?.attributes as WindowManager.LayoutParams
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The width in pixels comes from the first value returned by
        // DensityUtils.getHeightAndWidth. With 1080, halfWidth true gives 540 and false gives 1080
        // - 80 = 1000, while the height follows the content.
        if (halfWidth) {
            params.width = DensityUtils.getHeightAndWidth(context)[0] / 2
        } else {
            params.width = DensityUtils.getHeightAndWidth(context)[0] - 80
        }
        params.gravity = Gravity.CENTER

        ivReturn = findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_return", "id"))
    }

    private fun setupWebView(url: String) {
        val webview = WebView(context)
        webview.isVerticalScrollBarEnabled = true
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        findViewById<FrameLayout>(
            ResUtils.getResId(context, "yyxx_webview_container", "id")
        ).addView(webview)

        val webviewSetting = webview.settings
        webviewSetting.allowFileAccess = true
        webviewSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webviewSetting.setSupportZoom(true)
        webviewSetting.saveFormData = true
        webviewSetting.savePassword = true
        webviewSetting.builtInZoomControls = false
        webviewSetting.useWideViewPort = true
        webviewSetting.setSupportMultipleWindows(false)
        webviewSetting.setAppCacheEnabled(true)
        webviewSetting.domStorageEnabled = true
        webviewSetting.javaScriptEnabled = true
        webviewSetting.setGeolocationEnabled(true)
        webviewSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)

        val appCacheDir = context.getDir("appcache", Context.MODE_PRIVATE)
        webviewSetting.setAppCachePath(appCacheDir.path)
        val databaseCacheDir = context.getDir("databases", Context.MODE_PRIVATE)
        webviewSetting.setDatabasePath(databaseCacheDir.path)
        val geolocationDatabaseCacheDir = context.getDir("geolocation", Context.MODE_PRIVATE)
        webviewSetting.setGeolocationDatabasePath(geolocationDatabaseCacheDir.path)
        webviewSetting.pluginState = WebSettings.PluginState.ON_DEMAND
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()

        // The network is checked only once, at construction, so if the connection comes back later
        // the dialog keeps showing the message until a new one is built.
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            webview.loadUrl(url)
        } else {
            webview.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }

        // Set on every instance, so later navigations follow AgreementWebClient's rules instead of
        // the WebView's default handling.
        webview.webViewClient = AgreementWebClient()
    }

    /**
     * A tapped link after an earlier navigation is loaded here and returns true; every other
     * branch returns false, so the WebView handles the navigation itself instead of passing it to
     * another app.
     */
    class AgreementWebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (view.canGoBack()) {
                    val hitTestResult = view.hitTestResult
                    // An unknown hit-test type means no tapped element is behind this load, as
                    // with a redirect, so the WebView is left to handle it instead of it being
                    // reloaded here.
                    if (hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false
                    }
                    view.loadUrl(url)
                    return true
                } else {
                    return false
                }
            }

            return false
        }
    }
}
