/*
 * Shows a centered loading animation, with an optional white caption below it, on a transparent
 * window with no title. The views are built in code, not inflated from a layout, and the dialog
 * registers itself as its own key listener to swallow back-key presses. Touches outside the dialog
 * do not cancel it.
 */
package cn.evmevex.eyuangame.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ui.scaleprogress.ScaleLoadingView

/**
 * Lightweight loading dialog with a scale loading view and optional text.
 */
class LoadingDialog(
    context: Context,
    desc: String,
) : Dialog(context), DialogInterface.OnKeyListener {

    private lateinit var layout: LinearLayout

    private lateinit var loadingView: ScaleLoadingView

    init {
        // requestWindowFeature must run before buildLayout adds content to the window.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        buildLayout(context, desc)
    }

    private fun buildLayout(context: Context, desc: String) {
        val dialogParams = window?.attributes as WindowManager.LayoutParams
        dialogParams.gravity = Gravity.CENTER
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // The view is 60 by 3 dp, converted to pixels for this screen, and uses the two colors
        // below.
        val loadingWidth = DensityUtils.dip2px(context, 60f)
        val loadingHeight = DensityUtils.dip2px(context, 3f)
        val loadingColor1 = Color.parseColor("#7EB944")
        val loadingColor2 = Color.parseColor("#1DB1AD")
        loadingView = ScaleLoadingView(context, loadingWidth, loadingHeight, 5, loadingColor1, loadingColor2)
        val loadingLayout = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        loadingLayout.gravity = Gravity.CENTER
        layout.addView(loadingView, loadingLayout)
        // The caption is added only for a non-empty desc, so passing an empty string shows the
        // animation alone.
        if (!TextUtils.isEmpty(desc)) {
            val descView = TextView(context)
            descView.text = desc
            descView.setTextColor(Color.WHITE)
            val descLayout = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            descLayout.gravity = Gravity.CENTER
            layout.addView(descView, descLayout)
        }
        // Adds the column to the window at full size, so the gravity settings above center its
        // children.
        addContentView(layout, layoutParams)
        setOnKeyListener(this)
    }

    /**
     * Returns true to consume back-key events whose repeat count is 0; repeated back events and
     * any other key return false and get the default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
    }
}
