/*
 * Shares a link through the Facebook ShareDialog and turns the outcome into a ChargeCallback code:
 * 0 on success, -1 on cancel or error. The dialog's result comes back as an activity result. The
 * host activity must pass its onActivityResult here, because that is how the registered callback
 * receives its result. The single instance keeps one CallbackManager for all shares.
 */
package cn.evmevex.eyuangame.core.impl.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.internal.ChargeCallback
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

/**
 * Facebook 链接分享，结果经 onActivityResult 回到回调
 */
class ShareImpl {

    /**
     * Each share registers its new dialog's callback on this one manager.
     */
    private val callbackManager = CallbackManager.Factory.create()

    fun share(activity: Activity, line: String, tag: String, quote: String, callback: ChargeCallback) {
        val dialog = ShareDialog(activity)
        // Cancel and error both report -1 and differ only in the message; the error text goes only
        // to the log.
        dialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                callback.onResult(0, "分享成功")
            }

            override fun onCancel() {
                callback.onResult(-1, "分享取消")
            }

            override fun onError(error: FacebookException?) {
                Logger.e("share onError : ${error?.message}")
                callback.onResult(-1, "分享失败")
            }
        })
        // line becomes the shared URL, tag the hashtag and quote the quoted text.
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(line))
            .setShareHashtag(ShareHashtag.Builder().setHashtag(tag).build())
            .setQuote(quote)
            .build()
        dialog.show(content)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        val instance: ShareImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ShareImpl() }
    }
}
