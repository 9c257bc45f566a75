/*
 * Shows one web page inside the SDK's layout. start() puts the page address in an Intent extra and
 * onCreate reads it back, so this screen must be opened through start() or with the same extra.
 * The WebView is created in code and added to the layout's container, with scripts and DOM storage
 * enabled.
 */
package cn.evmevex.eyuangame.core.impl.center

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import cn.evmevex.support.ResUtils

/**
 * 网页页面（礼包、客服、充值、邀请）。返回键先在网页历史中后退，没有历史时关闭。
 */
class HybridActivity : FragmentActivity() {
    /**
     * Set in onCreate, which runs before onBackPressed can read it.
     */
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResUtils.getResId(this, "yyxx_hybrid", "layout"))
        // The return icon closes the screen at once, skipping any page history.
        findViewById<ImageView>(ResUtils.getResId(this, "yyxx_iv_return", "id")).setOnClickListener { finish() }
        webView = WebView(this)
        findViewById<FrameLayout>(ResUtils.getResId(this, "yyxx_webview_container", "id")).addView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // 页面内的链接在本页打开，不交给浏览器
        webView.webViewClient = WebViewClient()
        // The !! throws if the extra is absent.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_URL = "url"

        fun start(activity: Activity, url: String) {
            activity.startActivity(Intent(activity, HybridActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }
}
