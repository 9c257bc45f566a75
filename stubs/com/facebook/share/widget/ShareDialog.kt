// Stand-in for Facebook's ShareDialog: records the content in ShareDialog.shown and starts an activity for result; the result through CallbackManager
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent

class ShareDialog(private val activity: Activity) {

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        callbackManager.handlers[REQUEST_CODE] = { resultCode, _ ->
            when (resultCode) {
                Activity.RESULT_OK -> callback.onSuccess(Sharer.Result())
                Activity.RESULT_CANCELED -> callback.onCancel()
                else -> callback.onError(FacebookException("Facebook share failed"))
            }
        }
    }

    fun show(content: ShareLinkContent) {
        shown += content
        activity.startActivityForResult(Intent("com.facebook.share.SHARE"), REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 64207
        val shown = mutableListOf<ShareLinkContent>()
    }
}
