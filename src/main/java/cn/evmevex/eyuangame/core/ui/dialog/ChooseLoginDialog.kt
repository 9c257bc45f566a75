/*
 * Builds a centered, content-sized, title-less dialog with a transparent background that offers
 * four login-type icons. The icons are exposed read-only so callers can attach their own handling.
 * Touches outside do not cancel it. The window feature is requested before initViews sets the
 * content, as Android requires.
 */
package cn.evmevex.eyuangame.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import cn.evmevex.support.ResUtils

class ChooseLoginDialog(context: Context) : Dialog(context) {
    lateinit var typeGoogle: ImageView
        private set

    lateinit var typeFacebook: ImageView
        private set

    lateinit var typeAccount: ImageView
        private set

    lateinit var typeGuest: ImageView
        private set

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews(context)
    }

    private fun initViews(context: Context) {
        val view =
            LayoutInflater.from(context)
                .inflate(ResUtils.getResId(context, "yyxx_choose_login_dialog", "layout"), null)
        setContentView(view)
        val params = window?.attributes as WindowManager.LayoutParams
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER

        // Each icon is looked up in this dialog's own inflated view, so an id name that another
        // dialog's layout also uses, such as yyxx_iv_account, still finds the view here.
        typeGoogle = view.findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_google", "id"))
        typeFacebook = view.findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_facebook", "id"))
        typeAccount = view.findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_account", "id"))
        typeGuest = view.findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_guest", "id"))
    }
}
