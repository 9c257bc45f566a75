/*
 * A compound input field. It inflates a layout, looked up by name through ResUtils, into this
 * ConstraintLayout and exposes the edit text and the left and right icons. Both icons and a focus
 * marker view start hidden. The marker is shown only while the edit text has focus, because this
 * view registers itself as the edit text's focus listener.
 */
package cn.evmevex.eyuangame.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.evmevex.support.ResUtils

/**
 * 带事件的输入框
 */
class EventEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnFocusChangeListener {

    private lateinit var focusView: View

    lateinit var leftImageView: ImageView
        private set

    lateinit var rightImageView: ImageView
        private set

    lateinit var editText: EditText
        private set

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // Passing this as the root attaches the inflated children to this view. That is why the
        // findViewById calls below can find them, so inflation must come first.
        LayoutInflater.from(context).inflate(ResUtils.getResId(context, "yyxx_event_edit_text", "layout"), this)

        focusView = findViewById(ResUtils.getResId(context, "yyxx_eet_focus_view", "id"))
        focusView.visibility = View.GONE

        leftImageView = findViewById(ResUtils.getResId(context, "yyxx_eet_iv_left", "id"))
        leftImageView.visibility = View.GONE

        editText = findViewById(ResUtils.getResId(context, "yyxx_eet_input", "id"))
        // If a caller sets another focus listener on editText, it replaces this one and the focus
        // marker stops toggling.
        editText.onFocusChangeListener = this

        rightImageView = findViewById(ResUtils.getResId(context, "yyxx_eet_iv_right", "id"))
        rightImageView.visibility = View.GONE
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            focusView.visibility = View.VISIBLE
        } else {
            focusView.visibility = View.GONE
        }
    }
}
