/*
 * Shows a form for changing the password, with old and new password fields that each have a
 * show/hide toggle, and a confirm button. initViews sets both fields to masked password input and
 * attaches OldPwdToggleListener and NewPwdToggleListener, which read the icon ids and write the
 * visibility flags held here. Confirm leads through onClick to submitPasswordChange. That method
 * checks both entries with PasswordFormatChecker and then sends the uid with the old and new
 * passwords by SdkRequest.modifyPassword. Its callback toasts the server message and goes back on
 * code 1.
 */
package cn.evmevex.eyuangame.core.impl.center.member

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import cn.evmevex.eyuangame.core.entity.ResultInfo
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import cn.evmevex.eyuangame.core.impl.center.MemberActivity
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.eyuangame.core.ui.EventEditText
import cn.evmevex.eyuangame.core.utils.PasswordFormatChecker
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONObject

class ModifyPwdFragment : Fragment(), View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var ivReturn: ImageView
    private lateinit var eetOldPwd: EventEditText
    private lateinit var eetNewPwd: EventEditText
    private lateinit var btnConfirm: Button

    /**
     * These are internal rather than private so the two toggle listeners can read the icon ids;
     * both are set at the start of initViews, before any listener is attached.
     */
    internal var showImgRes:Int = 0
    internal var hideImgRes:Int = 0
    /**
     * Each flag starts false to match the masked input type and show icon set in initViews, and
     * only the matching toggle listener flips it.
     */
    internal var oldPwdVisible:Boolean = false
    internal var newPwdVisible:Boolean = false

    private fun initViews(view: View) {
        showImgRes = ResUtils.getResId(requireActivity(), "yyxx_show_img", "drawable")
        hideImgRes = ResUtils.getResId(requireActivity(), "yyxx_hide_img", "drawable")

        ivReturn = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_return", "id"))
        ivReturn.tag = 1000
        ivReturn.setOnClickListener(this)

        eetOldPwd = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_old_pwd", "id"))
        eetOldPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_PASSWORD
        eetOldPwd.leftImageView.setBackgroundResource(ResUtils.getResId(requireActivity(), "yyxx_pwd_img", "drawable"))
        eetOldPwd.leftImageView.visibility = View.VISIBLE
        eetOldPwd.editText.setHint(ResUtils.getResId(requireActivity(),
            "yyxx_hint_modify_pwd_old", "string"))

        // The show icon is the start state because the field begins masked.
        eetOldPwd.rightImageView.setBackgroundResource(showImgRes)
        eetOldPwd.rightImageView.visibility = View.VISIBLE

        eetOldPwd.rightImageView.setOnClickListener(OldPwdToggleListener(eetOldPwd, this))

        eetNewPwd = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_new_pwd", "id"))
        eetNewPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_PASSWORD
        eetNewPwd.leftImageView.setBackgroundResource(ResUtils.getResId(requireActivity(), "yyxx_pwd_img", "drawable"))
        eetNewPwd.leftImageView.visibility = View.VISIBLE
        eetNewPwd.editText.setHint(ResUtils.getResId(requireActivity(),
            "yyxx_hint_modify_pwd_new", "string"))

        eetNewPwd.rightImageView.setBackgroundResource(showImgRes)
        eetNewPwd.rightImageView.visibility = View.VISIBLE

        eetNewPwd.rightImageView.setOnClickListener(NewPwdToggleListener(eetNewPwd, this))

        btnConfirm = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_btn_confirm", "id"))
        btnConfirm.tag = 1011
        btnConfirm.setOnClickListener(this)
    }

    private fun submitPasswordChange() {
        // Leading and trailing spaces are dropped before both the check and the request, so "
        // abc123 " is sent as "abc123".
        val strOldPwd = eetOldPwd.editText.text.trim().toString()
        val strNewPwd = eetNewPwd.editText.text.trim().toString()
        // The old entry is checked first; the first field that fails shows its own toast and
        // returns here, so no request is sent.
        if (!PasswordFormatChecker.isValidPassword(strOldPwd)) {
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(requireActivity(), "yyxx_tips_old_pwd_format_error")
            )
            return
        }
        if (!PasswordFormatChecker.isValidPassword(strNewPwd)) {
            ToastUtils.toastInfo(
                requireActivity(),
                ResUtils.getResString(requireActivity(), "yyxx_tips_new_pwd_format_error")
            )
            return
        }

        // The catch covers JSONObject.put and anything thrown while the request is being started;
        // such errors are only printed, and the user sees no toast.
        try {
            val json = JSONObject()
            // The user id comes from the shared SdkBackLoginInfo instance, the same state that
            // MemberMainFragment reads for its rows.
            json.put("uid", SdkBackLoginInfo.instance.userId)
            json.put("pwd", strOldPwd)
            json.put("new_pwd", strNewPwd)

            SdkRequest.instance.modifyPassword(requireActivity(), json, object: ResponseCallback {
                override fun onResponse(resultInfo: ResultInfo) {
                    // Code 1 means success: the server message is shown and the screen closes. Any
                    // other code shows the message and keeps the form for another try. A reply
                    // after the user left the screen has nothing to show or close.
                    if (!isAdded) return
                    if (resultInfo.code == 1) {
                        ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                        requireActivity().onBackPressed()
                    } else {
                        ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The cast is kept only for its effect: it throws if the host is not a MemberActivity.
        requireActivity() as MemberActivity
        rootView = layoutInflater.inflate(
            ResUtils.getResId(requireActivity(), "yyxx_member_modify_pwd", "layout"),
            container, false
        )
        initViews(rootView)
        return rootView
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // As in MemberMainFragment, a clicked view must carry an Int tag; 1000 goes back and 1011
        // submits.
        val viewTag: Int = v.tag as Int
        when (viewTag) {
            // 返回
            1000 -> requireActivity().onBackPressed()

            // 点击确定按钮
            1011 -> submitPasswordChange()
        }
    }
}
