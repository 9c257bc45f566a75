/*
 * Inflates a tips layout by name and exposes its message text and two buttons, so callers set the
 * wording and click handlers themselves. The constructor flag decides whether the right button
 * takes part at all. Touches outside do not cancel it, and the window is transparent with no
 * title.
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
import android.widget.Button
import android.widget.TextView
import cn.evmevex.support.ResUtils

/**
 * Simple confirmation dialog with a message and one or two action buttons.
 */
class TipsDialog(
    context: Context,
    showRightButton: Boolean,
) : Dialog(context) {

    /**
     * The setter is private, so callers can change this view's contents but cannot replace the
     * view.
     */
    lateinit var messageText: TextView
        private set

    lateinit var leftButton: Button
        private set

    lateinit var rightButton: Button
        private set

    init {
        // The title feature has to be requested before setupViews calls setContentView.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setupViews(context, showRightButton)
    }

    private fun setupViews(context: Context, showRightButton: Boolean) {
        val view = LayoutInflater.from(context)
            .inflate(ResUtils.getResId(context, "yyxx_tips_dialog", "layout"), null)
        setContentView(view)
        val lp = window?.attributes as WindowManager.LayoutParams
        lp.gravity = Gravity.CENTER
        messageText = view.findViewById(ResUtils.getResId(context, "yyxx_dialog_content", "id"))
        leftButton = view.findViewById(ResUtils.getResId(context, "yyxx_dialog_left", "id"))
        rightButton = view.findViewById(ResUtils.getResId(context, "yyxx_dialog_right", "id"))
        // GONE, not INVISIBLE, so a hidden right button takes no space in the layout.
        if (showRightButton) {
            rightButton.visibility = View.VISIBLE
        } else {
            rightButton.visibility = View.GONE
        }
    }
}
