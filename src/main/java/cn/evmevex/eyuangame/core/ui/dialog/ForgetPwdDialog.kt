/*
 * Builds the forget-password dialog from a layout looked up by name and hands its account input,
 * phone input, area label and confirm button to the caller to wire up. The constructor sets up the
 * window and then calls inflateView, which finds the views and ends with populateAreaCodes and
 * renderAreaList to fill a scrollable list of area codes. Tapping the arrow shows or hides that
 * list through toggleAreaList, and tapping a row closes it and records the code in areaText and
 * selectedArea. The areaCodes list belongs to the caller: this dialog fills it with defaults when
 * it is empty and clears it on dismiss.
 */
package cn.evmevex.eyuangame.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.evmevex.eyuangame.core.ui.EventEditText
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils

/**
 * Dialog for the forget-password flow.
 */
class ForgetPwdDialog(
    context: Context,
    private val halfWidth: Boolean,
    private val areaCodes: MutableList<String>,
) : Dialog(context, ResUtils.getResId(context, "EYuanGameTheme", "style")) {

    lateinit var returnIcon: ImageView

    lateinit var accountInput: EventEditText
        private set

    lateinit var areaText: TextView

    lateinit var areaArrow: ImageView

    lateinit var phoneInput: EventEditText
        private set

    lateinit var confirmButton: Button

    private lateinit var areaListLayout: RelativeLayout

    private lateinit var areaListContainer: LinearLayout

    private lateinit var areaListScroll: ScrollView

    /**
     * Drawable ids resolved in inflateView; toggleAreaList swaps the arrow between these two.
     */
    private var expandedArrowRes = 0

    private var collapsedArrowRes = 0

    /**
     * Stays empty until a row in the area list is clicked, whatever areaText shows at first.
     */
    var selectedArea = ""
        private set

    init {
        // requestWindowFeature has to come before inflateView, because Android rejects feature
        // requests once setContentView has added content.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        inflateView(context)
    }

    private fun inflateView(context: Context) {
        val layout = ResUtils.getResId(context, "yyxx_forget_pwd_dialog", "layout")
        val contentView = LayoutInflater.from(context).inflate(layout, null)
        setContentView(contentView)
        val lp = window?.attributes as WindowManager.LayoutParams
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // For example, if DensityUtils reports 1080 as its first value, halfWidth gives 540;
        // otherwise the width is 1000, leaving 80 px of margin in total.
        lp.width = if (halfWidth) {
            DensityUtils.getHeightAndWidth(context)[0] / 2
        } else {
            DensityUtils.getHeightAndWidth(context)[0] - 80
        }
        lp.gravity = Gravity.CENTER
        expandedArrowRes = ResUtils.getResId(context, "yyxx_pack_up_white_img", "drawable")
        collapsedArrowRes = ResUtils.getResId(context, "yyxx_pack_down_white_img", "drawable")
        returnIcon = contentView.findViewById(ResUtils.getResId(context, "yyxx_iv_return", "id"))
        returnIcon.setOnClickListener { dismiss() }
        accountInput = contentView.findViewById(ResUtils.getResId(context, "yyxx_eet_account", "id"))
        accountInput.leftImageView
            .setBackgroundResource(ResUtils.getResId(context, "yyxx_account_img", "drawable"))
        accountInput.leftImageView.visibility = View.VISIBLE
        accountInput.editText
            .setHint(ResUtils.getResId(context, "yyxx_hint_account", "string"))
        areaText = contentView.findViewById(ResUtils.getResId(context, "yyxx_tv_area", "id"))
        areaArrow = contentView.findViewById(ResUtils.getResId(context, "yyxx_iv_arrow", "id"))
        areaArrow.setOnClickListener { toggleAreaList() }
        phoneInput = contentView.findViewById(ResUtils.getResId(context, "yyxx_eet_phone", "id"))
        phoneInput.editText
            .setHint(ResUtils.getResId(context, "yyxx_hint_forget_phone", "string"))
        areaListLayout = contentView.findViewById(ResUtils.getResId(context, "yyxx_rl_area_list", "id"))
        // Starts hidden so that the first arrow tap in toggleAreaList expands it.
        areaListLayout.visibility = View.GONE
        areaListContainer = contentView.findViewById(ResUtils.getResId(context, "yyxx_ll_area_list", "id"))
        areaListScroll = contentView.findViewById(ResUtils.getResId(context, "yyxx_sv_area_list", "id"))
        confirmButton = contentView.findViewById(ResUtils.getResId(context, "yyxx_btn_confirm", "id"))
        // This has to run last, since renderAreaList reads areaText, areaListContainer and
        // areaListScroll, which are assigned above.
        populateAreaCodes(context)
    }

    private fun populateAreaCodes(context: Context) {
        // Writes into the caller's list, so the defaults stay visible to whoever passed it in.
        if (areaCodes.size == 0) {
            areaCodes.add("86")
            areaCodes.add("852")
            areaCodes.add("853")
            areaCodes.add("886")
        }
        renderAreaList(context)
    }

    private fun renderAreaList(context: Context) {
        // Clears earlier rows so that rendering again does not duplicate entries.
        areaListContainer.removeAllViews()
        val perHeight = if (areaText.layoutParams != null) {
            areaText.layoutParams!!.height
        } else {
            // Used as the row height in pixels when areaText has no layout params.
            100
        }
        // The list shows at most two rows before scrolling
        val scrollHeight = if (areaCodes.size < 2) {
            // For example, with the four default codes and a perHeight of 100, the scroll is 200
            // tall; one code gives 100, and an empty list gives 0.
            areaCodes.size * perHeight
        } else {
            perHeight * 2
        }
        for (areaCode in areaCodes) {
            val divider = View(context)
            divider.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                2,
            )
            divider.setBackgroundColor(Color.parseColor("#E6FFFFFF"))
            // Dividers go only between rows: the first code adds none, and each later code puts a
            // 2 px divider before its row.
            if (areaListContainer.childCount > 0) {
                areaListContainer.addView(divider)
            }
            val listItem = LayoutInflater.from(context)
                .inflate(
                    ResUtils.getResId(context, "yyxx_area_list_item", "layout"),
                    null,
                )
            if (listItem == null) continue
            val areaTextView = listItem.findViewById<TextView>(
                ResUtils.getResId(context, "yyxx_tv_area", "id"),
            )
            areaTextView.gravity = Gravity.CENTER
            areaTextView.text = areaCode
            // Each row gets its own listener that holds that row's code.
            listItem.setOnClickListener(AreaCodeClickListener(areaCode))
            listItem.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                perHeight,
            )
            areaListContainer.addView(listItem, areaListContainer.childCount)
        }
        // Replaces the scroll view's params so that only the capped height computed above applies.
        areaListScroll.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            scrollHeight,
        )
    }

    /**
     * Uses the list's visibility as the only state, so every call flips both the list and the
     * arrow icon.
     */
    private fun toggleAreaList() {
        if (areaListLayout.visibility == View.GONE) {
            areaArrow.setBackgroundResource(expandedArrowRes)
            areaListLayout.visibility = View.VISIBLE
        } else {
            areaArrow.setBackgroundResource(collapsedArrowRes)
            areaListLayout.visibility = View.GONE
        }
    }

    override fun dismiss() {
        // Clears the shared list so that a later dialog built with the same list starts from the
        // defaults again.
        super.dismiss()
        areaCodes.clear()
        areaListLayout.visibility = View.GONE
    }

    /**
     * Declared inner so it can reach the dialog's views and selectedArea; a row can only be tapped
     * while the list is open, so toggleAreaList closes it here.
     */
    private inner class AreaCodeClickListener(private val areaCode: String) : View.OnClickListener {
        override fun onClick(view: View?) {
            toggleAreaList()
            areaText.text = areaCode
            selectedArea = areaCode
        }
    }
}
