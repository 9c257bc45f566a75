/*
 * Builds a centered, content-sized dialog with no title and a transparent background from a layout
 * that ResUtils looks up by name. It exposes the account text, number text and switch button for
 * callers to fill in and wire up. Touches outside do not cancel it, and the dialog listens to its
 * own key events to hold back the back key.
 */
package cn.evmevex.eyuangame.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import cn.evmevex.support.ResUtils

class AutoLoginDialog(context: Context) : Dialog(context), DialogInterface.OnKeyListener {
    lateinit var tvAccount: TextView
        private set

    lateinit var tvNum : TextView

    lateinit var btnSwitch: Button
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
                .inflate(ResUtils.getResId(context, "yyxx_auto_login_dialog", "layout"), null)
        setContentView(view)
        val params = window?.attributes as WindowManager.LayoutParams
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER

        tvAccount = view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_iv_account", "id"))
        tvNum = view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_iv_num", "id"))
        btnSwitch = view.findViewById<Button>(ResUtils.getResId(context, "yyxx_btn_switch", "id"))
        setOnKeyListener(this)
    }

    /**
     * Returns true, which consumes the event, for any back-key event with a repeat count of zero,
     * covering both the press and its release. Repeats while the key is held return false and fall
     * through to default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
    }


}
