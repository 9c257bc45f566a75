/*
 * Lets a logged-in member bind a phone number by picking an area code, requesting an SMS captcha
 * and submitting it. onCreateView inflates the layout by resource name, and bindViews wires each
 * clickable view with a numeric tag that onClick dispatches on. A successful captcha request
 * starts the shared SmsCountdown, whose ticks pass through captchaHandler to the captcha button on
 * the main thread. The areaCode field is written only by AreaItemClickListener and read by
 * requestSmsCode. On every resume, updateBindVisibility shows either the input form or the masked
 * bound number, depending on SdkBackLoginInfo.
 */
package cn.evmevex.eyuangame.core.impl.center.member

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.entity.ResultInfo
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import cn.evmevex.eyuangame.core.impl.center.MemberActivity
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.eyuangame.core.ui.EventEditText
import cn.evmevex.eyuangame.core.utils.check.PhoneValidator
import cn.evmevex.eyuangame.core.utils.SmsCountdown
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONObject

class BindPhoneFragment : Fragment(), View.OnClickListener {

    // Message 101 carries the remaining countdown seconds for the captcha button
    private val captchaHandler = object : Handler(Looper.getMainLooper()) {
        // Tick messages are built in startCountdown with what 101 and a boxed Int, so the cast
        // holds for every message this handler receives.
        override fun handleMessage(msg: Message) {
            if (msg.what == 101) {
                updateCaptchaButton(msg.obj as Int)
            }
        }
    }

    private lateinit var rootView: View
    private lateinit var group1: LinearLayout
    private lateinit var group2: LinearLayout
    private lateinit var tipsLayout: ConstraintLayout
    private lateinit var returnIcon: ImageView
    private lateinit var phoneInput: EventEditText
    private lateinit var captchaInput: EventEditText
    private lateinit var captchaButton: Button
    private lateinit var confirmButton: Button
    private lateinit var areaText: TextView
    private lateinit var arrowIcon: ImageView
    private lateinit var bindTipsText: TextView
    private lateinit var areaListLayout: RelativeLayout
    private lateinit var areaListContainer: LinearLayout
    private lateinit var areaScrollView: ScrollView

    private val areaCodes = mutableListOf<String>()
    private var packUpResId: Int = 0
    private var packDownResId: Int = 0
    private var areaCode: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The result is unused, but the cast throws ClassCastException if the host activity is not
        // a MemberActivity.
        requireActivity() as MemberActivity
        // Passes false for attachToRoot because the fragment manager attaches the returned view to
        // the container itself.
        rootView = layoutInflater.inflate(
            ResUtils.getResId(requireActivity(), "yyxx_member_bind_phone", "layout"),
            container, false
        )
        bindViews(rootView)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, because the phone number in the shared SdkBackLoginInfo can change
        // while this fragment is not in front.
        updateBindVisibility()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is shared and keeps running; this fragment takes no more ticks.
        SmsCountdown.instance.setListener(null)
        // Drops any tick messages already queued, so updateCaptchaButton is not reached after the
        // views are gone.
        captchaHandler.removeCallbacksAndMessages(null)
        areaCodes.clear()
        areaListLayout.visibility = View.GONE
    }

    override fun onClick(view: View?) {
        view?.let {
            // Only the return icon (1000), confirm button (1011) and captcha button (1017) route
            // here; other tag values do nothing. A view with no tag would make the cast throw. The
            // arrow icon uses its own lambda instead.
            when (it.tag as Int) {
                1000 -> requireActivity().onBackPressed()
                1011 -> submitPhoneBinding()
                1017 -> requestSmsCode()
            }
        }
    }

    private fun bindViews(root: View) {
        packUpResId = ResUtils.getResId(context, "yyxx_pack_up_white_img", "drawable")
        packDownResId = ResUtils.getResId(context, "yyxx_pack_down_white_img", "drawable")
        
        returnIcon = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_return", "id"))
        returnIcon.tag = 1000
        returnIcon.setOnClickListener(this)
        
        group1 = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_ll_group1", "id"))
        group2 = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_ll_group2", "id"))
        tipsLayout = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_cl_tips", "id"))
        phoneInput = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_phone", "id"))
        phoneInput.editText.hint = ResUtils.getResString(requireActivity(), "yyxx_hint_forget_phone")
        captchaInput = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_captcha", "id"))
        captchaInput.editText.hint = ResUtils.getResString(requireActivity(), "yyxx_hint_bind_phone_captcha")
        captchaButton = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_btn_captcha", "id"))
        captchaButton.tag = 1017
        captchaButton.setOnClickListener(this)
        confirmButton = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_btn_confirm", "id"))
        confirmButton.tag = 1011
        confirmButton.setOnClickListener(this)
        areaListLayout = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_rl_area_list", "id"))
        areaListLayout.visibility = View.GONE
        areaListContainer = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_ll_area_list", "id"))
        areaScrollView = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_sv_area_list", "id"))
        areaText = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_tv_area", "id"))
        
        arrowIcon = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_arrow", "id"))
        arrowIcon.setOnClickListener { toggleAreaList() }
        
        // Must come after areaText, areaListContainer and areaScrollView are assigned, since
        // refreshAreaList reads all three and lateinit would throw otherwise.
        loadAreaCodes(requireActivity())
        
        bindTipsText = root.findViewById(ResUtils.getResId(requireActivity(), "yyxx_tv_tips2", "id"))
        
        // Mask the middle of the bound phone number
        val phone = SdkBackLoginInfo.instance.phoneNum
        // Keeps the first three and last three characters, so "12345678901" becomes "123xxxx901"
        // and "1234567" becomes "123xxxx567". A number of six or fewer characters, including an
        // empty one, is shown unchanged.
        val formatted = if (phone.length > 6) {
            phone.substring(0, 3) + "xxxx" + phone.substring(phone.length - 3, phone.length)
        } else {
            phone
        }
        bindTipsText.text = ResUtils.getResString(requireActivity(), "yyxx_iv_bind_phone_tips2") + formatted
    }

    private fun loadAreaCodes(context: Context) {
        // Codes are appended to the fragment's list rather than replacing it. When the server list
        // is empty, four fixed codes are used.
        val areaCodes = AreaCodeHolder.initBean.areaCodeList
        if (areaCodes.isEmpty()) {
            this.areaCodes.add("86")
            this.areaCodes.add("852")
            this.areaCodes.add("853")
            this.areaCodes.add("886")
        } else {
            for (code in areaCodes) {
                this.areaCodes.add(code)
            }
        }
        refreshAreaList(context)
    }

    private fun refreshAreaList(context: Context) {
        areaListContainer.removeAllViews()
        val params = areaText.layoutParams
        // Each row gets the same height as the area label; if the label has no layout params, 100
        // pixels is used.
        val height = params?.height ?: 100
        // The visible list is capped at two rows. With height 100, four codes give 200, one code
        // gives 100 and no codes give 0. The 2-pixel dividers are not counted, so the second row
        // is slightly clipped.
        val listHeight = if (areaCodes.size < 2) areaCodes.size * height else height * 2
        
        for (i in areaCodes.indices) {
            val code = areaCodes[i]
            
            val divider = View(context)
            divider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
            divider.setBackgroundColor(Color.parseColor("#E6FFFFFF"))
            // childCount counts both rows and dividers, so a divider goes only before the second
            // and later rows, and n codes yield n-1 dividers.
            if (areaListContainer.childCount > 0) {
                areaListContainer.addView(divider)
            }
            
            // Inflated with no parent, so the layout params from the item file are dropped and set
            // explicitly below.
            val itemView = LayoutInflater.from(context)
                .inflate(ResUtils.getResId(context, "yyxx_area_list_item", "layout"), null)
            
            itemView?.let {
                val tvAreaCode: TextView = it.findViewById(ResUtils.getResId(context, "yyxx_tv_area", "id"))
                tvAreaCode.gravity = Gravity.CENTER
                tvAreaCode.text = code
                // Each row gets its own listener holding that row's code.
                it.setOnClickListener(AreaItemClickListener(code))
                it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                areaListContainer.addView(it, areaListContainer.childCount)
            }
        }
        
        // New RelativeLayout params replace the scroll view's old ones, so any positioning rules
        // from the layout file are not kept.
        areaScrollView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight)
    }

    /**
     * Called both by the arrow tap and after a row is chosen. It swaps the arrow drawable to match
     * whether the list is open.
     */
    private fun toggleAreaList() {
        areaListLayout.run {
            if (visibility == View.GONE) {
                arrowIcon.setBackgroundResource(packUpResId)
                visibility = View.VISIBLE
            } else {
                arrowIcon.setBackgroundResource(packDownResId)
                visibility = View.GONE
            }
        }
    }

    private fun requestSmsCode() {
        // Empty until the user picks a row from the area list.
        val areaCode = this.areaCode
        Logger.d("$areaCode ...")
        val phone = phoneInput.editText.text.toString().trim()
        // Also rejects the label's placeholder text, in case it were ever stored as the code.
        if (TextUtils.isEmpty(areaCode) || areaCode == ResUtils.getResString(requireActivity(), "yyxx_tv_area_code")) {
            ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_area_code_format_error"))
        } else if (!PhoneValidator.isSmsPhoneValid(phone)) {
            ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_phone_format_error"))
        } else {
            try {
                val json = JSONObject().apply {
                    put("sms_type", "bind_phone")
                    put("area_code", areaCode)
                    put("phone_number", phone)
                }
                SdkRequest.instance.requestPhoneCaptcha(requireActivity(), json, object : ResponseCallback {
                    override fun onResponse(resultInfo: ResultInfo) {
                        // A reply after the user left the screen has nothing to show.
                        if (!isAdded) return
                        // Code 1 is the only success value. The server message is shown in both
                        // branches.
                        if (resultInfo.code == 1) {
                            ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                            // The countdown starts only after the server accepts the request, so a
                            // failed request leaves the button enabled.
                            startCountdown()
                        } else {
                            ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Checks the captcha before the phone number, so with both fields bad only the captcha message
     * is shown. The request carries the user id, phone and SMS code.
     */
    private fun submitPhoneBinding() {
        val phone = phoneInput.editText.text.toString().trim()
        val captcha = captchaInput.editText.text.toString().trim()
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_captcha_format_error"))
        } else if (!PhoneValidator.isBindPhoneValid(phone)) {
            ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_phone_format_error"))
        } else {
            try {
                val json = JSONObject().apply {
                    put("uid", SdkBackLoginInfo.instance.userId)
                    put("phone_number", phone)
                    put("sms_code", captcha)
                }
                SdkRequest.instance.bindPhone(requireActivity(), json, object : ResponseCallback {
                    override fun onResponse(resultInfo: ResultInfo) {
                        if (resultInfo.code == 1) {
                            // Stored before the isAdded check, so the shared login info records
                            // the binding even if the fragment has already left. The next resume
                            // of this screen then shows the tips view.
                            SdkBackLoginInfo.instance.phoneNum = phone
                            if (!isAdded) return
                            ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                            // Leaves the screen after a successful bind.
                            requireActivity().onBackPressed()
                        } else if (isAdded) {
                            ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A positive value disables the button and shows, for example, "42s". Zero or below re-enables
     * it and restores the get-captcha label.
     */
    private fun updateCaptchaButton(time: Int) {
        captchaButton.run {
            text = if (time <= 0) {
                isEnabled = true
                ResUtils.getResString(requireActivity(), "yyxx_tv_get_captcha")
            } else {
                isEnabled = false
                "${time}s"
            }
        }
    }

    /**
     * SmsCountdown is a shared instance. If it is already running, only its listener is replaced,
     * so this fragment picks up the remaining time instead of restarting from 60.
     */
    private fun startCountdown() {
        SmsCountdown.instance.run {
            if (!isRunning) {
                start(60, object : SmsCountdown.CountdownListener {
                    override fun onTick(timeLeft: Int) {
                        // Ticks are posted through captchaHandler, whatever thread onTick runs on,
                        // so button changes happen on the main looper.
                        Message.obtain().apply {
                            what = 101
                            obj = timeLeft
                            captchaHandler.sendMessage(this)
                        }
                    }
                })
            } else {
                setListener(object : SmsCountdown.CountdownListener {
                    override fun onTick(timeLeft: Int) {
                        Message.obtain().apply {
                            what = 101
                            obj = timeLeft
                            captchaHandler.sendMessage(this)
                        }
                    }
                })
            }
        }
    }

    /**
     * Handles a tap on one area row: it closes the list, shows the code in the label and stores it
     * for requestSmsCode. The qualified this is needed because the constructor parameter shadows
     * the fragment's field.
     */
    private inner class AreaItemClickListener(private val areaCode: String) : View.OnClickListener {
        override fun onClick(view: View?) {
            toggleAreaList()
            areaText.text = areaCode
            this@BindPhoneFragment.areaCode = areaCode
        }
    }

    /**
     * With no stored phone number, shows the input groups and confirm button. Otherwise it hides
     * them and shows the tips layout holding the masked number.
     */
    private fun updateBindVisibility() {
        if (TextUtils.isEmpty(SdkBackLoginInfo.instance.phoneNum)) {
            group1.visibility = View.VISIBLE
            group2.visibility = View.VISIBLE
            tipsLayout.visibility = View.GONE
            confirmButton.visibility = View.VISIBLE
        } else {
            group1.visibility = View.GONE
            group2.visibility = View.GONE
            tipsLayout.visibility = View.VISIBLE
            confirmButton.visibility = View.GONE
        }
    }

}
