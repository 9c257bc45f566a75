/*
 * Shows the registration form inside LoginActivity. The form has an account field, a password
 * field with a show/hide toggle, a register button and an optional agreement checkbox with a link.
 * onCreateView inflates the layout and calls initViews, which fills the lateinit views and icon
 * ids that every listener later reads. The button, checkbox and agreement text share one onClick
 * that dispatches on integer tags, and the register path checks account, password and agreement in
 * that order before calling loginActivity.userSignInImpl. The nested listener classes reach
 * private state through small accessors, and the agreement dialog hides the login view until it is
 * closed or Back is pressed.
 */
package cn.evmevex.eyuangame.core.impl.login.launcher

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder
import cn.evmevex.eyuangame.core.impl.login.LoginActivity
import cn.evmevex.eyuangame.core.ui.EventEditText
import cn.evmevex.eyuangame.core.ui.dialog.AgreementDialog
import cn.evmevex.eyuangame.core.utils.PasswordFormatChecker
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONException

/**
 * 注册 Fragment，宿主为 LoginActivity。
 */
class RegisterFragment : Fragment(), View.OnClickListener {

    private lateinit var loginActivity: LoginActivity
    private lateinit var rootView: View

    // 注册字段
    private lateinit var accountEditText: EventEditText
    private lateinit var pwdEditText: EventEditText
    private lateinit var btnRegister: Button

    // 协议字段
    private lateinit var agreeCheckIcon: ImageView
    private lateinit var agreementText: TextView

    // 密码切换资源
    private var showIconRes = 0
    private var hideIconRes = 0

    // 协议勾选 / 密码可见状态
    private var checked = true
    /**
     * False matches the masked password input type set in initViews.
     */
    private var passwordVisible = false

    // 协议弹窗
    private var agreementDialog: AgreementDialog? = null

    // 协议勾选资源
    private var checkedIconRes = 0
    private var uncheckedIconRes = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        loginActivity = requireActivity() as LoginActivity
        rootView = inflater.inflate(
            ResUtils.getResId(requireActivity(), "yyxx_login_register", "layout"),
            container, false)
        // Must run before the view is returned, because the click handlers read the lateinit
        // fields it sets.
        initViews(rootView)
        return rootView
    }

    private fun initViews(view: View) {
        // 密码显示/隐藏资源
        showIconRes = ResUtils.getResId(requireActivity(), "yyxx_show_img", "drawable")
        hideIconRes = ResUtils.getResId(requireActivity(), "yyxx_hide_img", "drawable")

        // 初始化协议勾选资源
        checkedIconRes = ResUtils.getResId(requireActivity(), "yyxx_check_img", "drawable")
        uncheckedIconRes = ResUtils.getResId(requireActivity(), "yyxx_uncheck_img", "drawable")

        // 注册字段
        accountEditText = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_account", "id"))
        accountEditText.leftImageView.setBackgroundResource(ResUtils.getResId(requireActivity(), "yyxx_account_img", "drawable"))
        accountEditText.leftImageView.visibility = View.VISIBLE
        accountEditText.editText.setHint(ResUtils.getResId(requireActivity(), "yyxx_hint_register_account", "string"))

        pwdEditText = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_pwd", "id"))
        pwdEditText.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        pwdEditText.leftImageView.setBackgroundResource(ResUtils.getResId(requireActivity(), "yyxx_pwd_img", "drawable"))
        pwdEditText.leftImageView.visibility = View.VISIBLE
        pwdEditText.editText.setHint(ResUtils.getResId(requireActivity(), "yyxx_hint_register_pwd", "string"))
        // The right icon shows showIconRes while the password is masked; PasswordToggleListener
        // swaps it with hideIconRes on each tap.
        pwdEditText.rightImageView.setBackgroundResource(showIconRes)
        pwdEditText.rightImageView.visibility = View.VISIBLE
        pwdEditText.rightImageView.setOnClickListener(PasswordToggleListener(pwdEditText, this))

        btnRegister = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_btn_register", "id"))

        // 协议字段
        agreeCheckIcon = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_check", "id"))
        agreementText = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_tv_agreement", "id"))
        // 仅在协议开关打开且协议内容不为空时显示协议勾选区域
        if (AreaCodeHolder.initBean.privacyCfg.switchOn == 0 || TextUtils.isEmpty(AreaCodeHolder.initBean.privacyCfg.url)) {
            agreeCheckIcon.visibility = View.GONE
            agreementText.visibility = View.GONE
        } else {
            agreeCheckIcon.visibility = View.VISIBLE
            agreementText.visibility = View.VISIBLE
        }
        bindTags()
        bindClickListeners()
    }

    private fun bindTags() {
        // These tag values are the keys that onClick switches on, so a changed value here needs
        // the same change in its when branches.
        btnRegister.tag = 1003
        agreeCheckIcon.tag = 1009
        agreementText.tag = 1010
    }

    private fun bindClickListeners() {
        btnRegister.setOnClickListener(this)
        agreeCheckIcon.setOnClickListener(this)
        agreementText.setOnClickListener(this)
    }

    /** 供嵌套监听器访问的状态与资源 */
    private fun isPasswordVisible(): Boolean = passwordVisible
    /**
     * These accessors let the nested classes, which are not inner and hold an explicit fragment
     * reference, read and change the fragment's private state.
     */
    private fun setPasswordVisible(m: Boolean) { passwordVisible = m }
    private fun getHideIconRes(): Int = hideIconRes
    private fun getShowIconRes(): Int = showIconRes
    private fun getLoginActivity(): LoginActivity = loginActivity

    /**
     * Flips passwordVisible and applies the matching icon and input type together, so the icon
     * always shows the action the next tap will perform.
     */
    private class PasswordToggleListener(
        private val pwdEditText: EventEditText,
        private val fragment: RegisterFragment
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            if (!fragment.isPasswordVisible()) {
                fragment.setPasswordVisible(true)
                pwdEditText.rightImageView.setBackgroundResource(fragment.getHideIconRes())
                pwdEditText.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                fragment.setPasswordVisible(false)
                pwdEditText.rightImageView.setBackgroundResource(fragment.getShowIconRes())
                pwdEditText.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Setting inputType can move the cursor, so it is put back at the end of the text.
            pwdEditText.editText.setSelection(pwdEditText.editText.length())
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // Each view registered in bindClickListeners carries an Int tag from bindTags.
        val tag = v.tag as Int
        when (tag) {
            1003 -> {
                try {
                    // Both values are trimmed before checking, so "  abc " is validated and sent
                    // as "abc".
                    val account = accountEditText.editText.text.toString().trim()
                    val pwd = pwdEditText.editText.text.toString().trim()
                    // The first failing check shows its own toast and returns, so one tap gives at
                    // most one message and registration is never attempted.
                    if (!PasswordFormatChecker.isValidUserName(account)) {
                        ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_account_format_error"))
                        return
                    }
                    if (!PasswordFormatChecker.isValidPassword(pwd)) {
                        ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_pwd_format_error"))
                        return
                    }
                    if (!checked) {
                        ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_agreement_unchecked"))
                        return
                    }
                    // Reached only when all three checks pass; a JSONException from this call is
                    // only printed, and the user gets no message.
                    loginActivity.userSignInImpl.userRegister(requireActivity(), account, pwd)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            1009 -> {
                toggleAgreementCheck()
            }
            1010 -> {
                showAgreementDialog()
            }
        }
    }

    /** 切换协议勾选状态 */
    private fun toggleAgreementCheck() {
        // Keeps the flag and the checkbox icon in step; the icon is set only here, on taps.
        if (checked) {
            checked = false
            agreeCheckIcon.setBackgroundResource(uncheckedIconRes)
        } else {
            checked = true
            agreeCheckIcon.setBackgroundResource(checkedIconRes)
        }
    }

    /** 显示协议弹窗 */
    private fun showAgreementDialog() {
        // Dismissing the old dialog first keeps repeated taps from stacking dialogs.
        agreementDialog?.let {
            it.dismiss()
            agreementDialog = null
        }
        agreementDialog = AgreementDialog(requireContext(), AreaCodeHolder.initBean.privacyCfg.url, AreaCodeHolder.isLandscape)
        val eyuanAgreementDialog = agreementDialog ?: return
        // 弹窗显示期间隐藏登录界面
        loginActivity.hideLoginView()
        // The listeners get the dialog and fragment explicitly, because they are nested classes
        // rather than inner ones.
        eyuanAgreementDialog.ivReturn.setOnClickListener(DialogCloseListener(eyuanAgreementDialog, this))
        eyuanAgreementDialog.setOnKeyListener(DialogKeyListener(eyuanAgreementDialog, this))
        eyuanAgreementDialog.show()
    }

    /** 协议弹窗关闭按钮监听器 */
    private class DialogCloseListener(
        private val dialog: AgreementDialog,
        private val fragment: RegisterFragment
    ) : View.OnClickListener {
        /**
         * Closing the dialog this way also restores the login view hidden in showAgreementDialog.
         */
        override fun onClick(view: View?) {
            dialog.dismiss()
            fragment.getLoginActivity().showLoginView()
        }
    }

    /** 协议弹窗返回键监听器 */
    private class DialogKeyListener(
        private val dialog: AgreementDialog,
        private val fragment: RegisterFragment
    ) : DialogInterface.OnKeyListener {
        override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
            // Returning true consumes Back so the dialog's default handling does not also run;
            // other keys return false and pass through.
            if (i == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                fragment.getLoginActivity().showLoginView()
                return true
            }
            return false
        }
    }
}
