/*
 * Runs the login launcher screen, where the user signs in with an account and password, through
 * Google, through Facebook or as a guest, opens the forgot-password and agreement dialogs, and
 * picks or deletes saved accounts. onCreateView stores the host LoginActivity and the inflater,
 * then calls bindViews, which looks up every view and drawable by name through ResUtils and
 * prefills the fields from saved sessions. All button clicks go to one onClick, which picks the
 * action by the integer tag set in setViewTags and blocks the login actions while the agreement is
 * unchecked. Each dialog hides the activity's login view before it shows, and the nested listeners
 * or the reset callback show it again when the dialog closes. The sessions list is shared by
 * loadSavedSessions, refreshAccountList and the row listeners.
 */
package cn.evmevex.eyuangame.core.impl.login.launcher

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.entity.ResultInfo
import cn.evmevex.eyuangame.core.entity.Session
import cn.evmevex.eyuangame.core.impl.AreaCodeHolder
import cn.evmevex.eyuangame.core.impl.login.LoginActivity
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.eyuangame.core.ui.EventEditText
import cn.evmevex.eyuangame.core.ui.dialog.AgreementDialog
import cn.evmevex.eyuangame.core.ui.dialog.ForgetPwdDialog
import cn.evmevex.eyuangame.core.utils.PasswordFormatChecker
import cn.evmevex.eyuangame.core.utils.SessionUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils

import org.json.JSONObject

/**
 * One shared click handler serves seven views and tells them apart only by the Int stored in each
 * view's tag.
 */
class LoginLauncherFragment : Fragment(), View.OnClickListener {

    /**
     * rootView, inflater and loginActivity are set in onCreateView before bindViews runs, and
     * refreshAccountList needs the stored inflater to build rows.
     */
    private lateinit var rootView: View
    private lateinit var inflater: LayoutInflater
    private lateinit var loginActivity: LoginActivity

    // UI控件
    private lateinit var accountEdit: EventEditText
    private lateinit var pwdEdit: EventEditText
    private lateinit var forgetText: TextView
    private lateinit var loginButton: Button
    private lateinit var checkImage: ImageView
    private lateinit var agreementText: TextView
    private lateinit var googleImage: ImageView
    private lateinit var facebookImage: ImageView
    private lateinit var guestImage: ImageView
    private lateinit var accountListLayout: RelativeLayout
    private lateinit var accountListContainer: LinearLayout
    private lateinit var accountListScroll: ScrollView

    // 图片资源
    private var packUpRes = 0
    private var packDownRes = 0
    private var showRes = 0
    private var hideRes = 0
    private var checkRes = 0
    private var uncheckRes = 0

    // 状态标志
    private var agreementChecked = true
    /**
     * false matches the masked input type and the showRes icon that bindViews sets. Only
     * PasswordToggleListener changes it.
     */
    private var pwdVisible = false

    // 对话框
    private var agreementDialog: AgreementDialog? = null
    private var forgetPwdDialog: ForgetPwdDialog? = null

    // 保存的账号会话列表
    private val sessions = mutableListOf<Session>()

    /**
     * Drawables are resolved first because the account and password setup right below uses
     * packDownRes and showRes. loadSavedSessions comes last because it needs the fields and the
     * list views to exist.
     */
    private fun bindViews(rootView: View) {
        // 加载图片资源
        packUpRes = ResUtils.getResId(requireActivity(), "yyxx_pack_up_img", "drawable")
        packDownRes = ResUtils.getResId(requireActivity(), "yyxx_pack_down_img", "drawable")
        showRes = ResUtils.getResId(requireActivity(), "yyxx_show_img", "drawable")
        hideRes = ResUtils.getResId(requireActivity(), "yyxx_hide_img", "drawable")
        checkRes = ResUtils.getResId(requireActivity(), "yyxx_check_img", "drawable")
        uncheckRes = ResUtils.getResId(requireActivity(), "yyxx_uncheck_img", "drawable")

        // 账号输入框配置
        accountEdit = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_account", "id"))
        accountEdit.leftImageView.setBackgroundResource(ResUtils.getResId(requireActivity(), "yyxx_account_img", "drawable"))
        accountEdit.leftImageView.visibility = View.VISIBLE
        accountEdit.rightImageView.setBackgroundResource(packDownRes)
        // The dropdown arrow stays hidden until loadSavedSessions finds at least two saved
        // accounts.
        accountEdit.rightImageView.visibility = View.GONE
        accountEdit.editText.setHint(ResUtils.getResId(requireActivity(), "yyxx_hint_account", "string"))
        accountEdit.rightImageView.setOnClickListener {
            toggleAccountList()
        }

        // 密码输入框配置
        pwdEdit = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_pwd", "id"))
        // The password starts masked, and PasswordToggleListener switches between this and the
        // visible-password variation.
        pwdEdit.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        pwdEdit.leftImageView.setBackgroundResource(ResUtils.getResId(requireActivity(), "yyxx_pwd_img", "drawable"))
        pwdEdit.leftImageView.visibility = View.VISIBLE
        pwdEdit.editText.setHint(ResUtils.getResId(requireActivity(), "yyxx_hint_pwd", "string"))
        pwdEdit.rightImageView.setBackgroundResource(showRes)
        pwdEdit.rightImageView.visibility = View.VISIBLE
        pwdEdit.rightImageView.setOnClickListener(PasswordToggleListener(pwdEdit, this))

        // 其他UI控件
        forgetText = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_tv_forget", "id"))
        loginButton = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_btn_launcher", "id"))
        checkImage = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_check", "id"))
        agreementText = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_tv_agreement", "id"))

        // 根据用户协议配置显示或隐藏勾选框
        if (AreaCodeHolder.initBean.privacyCfg.switchOn != 0 && !TextUtils.isEmpty(AreaCodeHolder.initBean.privacyCfg.url)) {
            checkImage.visibility = View.VISIBLE
            agreementText.visibility = View.VISIBLE
        } else {
            checkImage.visibility = View.GONE
            agreementText.visibility = View.GONE
        }

        googleImage = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_google", "id"))
        facebookImage = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_facebook", "id"))
        guestImage = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_guest", "id"))

        // 账号列表相关控件
        accountListLayout = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_rl_account_list", "id"))
        // toggleAccountList and dismissAccountList treat GONE as collapsed, so the list has to
        // start out GONE.
        accountListLayout.visibility = View.GONE
        accountListContainer = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_ll_account_list", "id"))
        accountListScroll = rootView.findViewById(ResUtils.getResId(requireActivity(), "yyxx_sv_account_list", "id"))

        // The tags must be set before any click can arrive, because onClick casts each tag to Int.
        setViewTags()
        setClickListeners()
        loadSavedSessions()
    }

    /**
     * 1002 is password login, 1004 forgot password, 1005 Google, 1006 Facebook, 1008 guest, 1009
     * the checkbox and 1010 the agreement link. The when in onClick matches these exact numbers,
     * so a change here must also be made there.
     */
    private fun setViewTags() {
        forgetText.tag = 1004
        loginButton.tag = 1002
        checkImage.tag = 1009
        agreementText.tag = 1010
        googleImage.tag = 1005
        facebookImage.tag = 1006
        guestImage.tag = 1008
    }

    private fun setClickListeners() {
        forgetText.setOnClickListener(this)
        loginButton.setOnClickListener(this)
        checkImage.setOnClickListener(this)
        agreementText.setOnClickListener(this)
        googleImage.setOnClickListener(this)
        facebookImage.setOnClickListener(this)
        guestImage.setOnClickListener(this)
    }

    /**
     * Appends to sessions without clearing it, so every caller clears it first. For example,
     * recent sessions of types 4, 1 and 4 give two entries: the first fills the fields, rows are
     * built and the arrow shows. With one such entry the fields fill and the arrow hides.
     */
    private fun loadSavedSessions() {
        val sessionList = SessionUtils.instance.getRecentSessions(requireActivity())
        // With no recent sessions at all, it returns early and leaves the fields and the list as
        // they are.
        if (sessionList.size == 0) {
            accountEdit.rightImageView.visibility = View.GONE
            return
        }
        for (session in sessionList) {
            // Only loginType 4 sessions carry the username and password used to prefill.
            if (session.loginType == 4) {
                Logger.d("autoFillUserInfo $session")
                sessions.add(session)
            }
        }
        if (sessions.size > 0) {
            val session = sessions[0]
            accountEdit.editText.setText(session.userName)
            pwdEdit.editText.setText(session.pwd)
        }
        // A dropdown is offered only when there are two or more accounts to choose from.
        if (sessions.size > 1) {
            refreshAccountList()
            accountEdit.rightImageView.visibility = View.VISIBLE
        } else {
            accountEdit.rightImageView.visibility = View.GONE
            accountListLayout.visibility = View.GONE
        }
        // Handles recent sessions that exist but none of which is type 4: the fields stay
        // untouched and the list stays hidden.
        if (sessions.size == 0) {
            accountEdit.rightImageView.visibility = View.GONE
            accountListLayout.visibility = View.GONE
        }
    }

    /**
     * The arrow icon follows the list: packUpRes while the list is open, packDownRes while it is
     * closed.
     */
    private fun toggleAccountList() {
        if (accountListLayout.visibility == View.GONE) {
            accountEdit.rightImageView.setBackgroundResource(packUpRes)
            accountListLayout.visibility = View.VISIBLE
        } else {
            accountEdit.rightImageView.setBackgroundResource(packDownRes)
            accountListLayout.visibility = View.GONE
        }
    }

    /**
     * Rebuilds all rows from sessions. The scroll height shows every row below five accounts and
     * size minus one rows from five on, so the rest scroll. With rows 120 high, 3 accounts give
     * 360 and 6 give 5 × 120 = 600.
     */
    private fun refreshAccountList() {
        accountListContainer.removeAllViews()
        // Each row copies the account field's layout height, with 100 used when the field has no
        // layout params.
        val visibleItemHeight = if (accountEdit.layoutParams != null) {
            accountEdit.layoutParams.height
        } else {
            100
        }
        val scrollViewHeight = if (sessions.size > 0) {
            if (sessions.size < 5) {
                sessions.size * visibleItemHeight
            } else {
                (sessions.size - 1) * visibleItemHeight
            }
        } else {
            0
        }
        for (session in sessions) {
            // A 2-pixel divider is added only when the container already holds a child, so n rows
            // get n − 1 dividers and the first row has none.
            val divider = View(requireContext())
            divider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
            divider.setBackgroundColor(Color.parseColor("#4D505050"))
            if (accountListContainer.childCount > 0) {
                accountListContainer.addView(divider)
            }
            // The row is inflated with no parent, which is why its LinearLayout params are set
            // explicitly further down.
            val itemView = inflater.inflate(
                ResUtils.getResId(requireActivity(), "yyxx_account_list_item", "layout"),
                null
            )
            if (itemView != null) {
                val accountNameText = itemView.findViewById<TextView>(
                    ResUtils.getResId(requireActivity(), "yyxx_tv_name", "id")
                )
                accountNameText.gravity = Gravity.CENTER_VERTICAL
                accountNameText.setPadding(15, 0, 0, 0)
                accountNameText.text = session.userName
                val deleteIcon = itemView.findViewById<ImageView>(
                    ResUtils.getResId(requireActivity(), "yyxx_iv_delete", "id")
                )
                // Tapping the row fills the fields from this session, and its delete icon removes
                // the session from storage.
                itemView.setOnClickListener(SessionFillListener(session))
                deleteIcon.setOnClickListener(SessionDeleteListener(session))
                itemView.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    visibleItemHeight
                )
                // Rows are appended at the end, so they appear in the same order as sessions.
                accountListContainer.addView(itemView, accountListContainer.childCount)
            }
        }
        // The scroll view gets fresh params with the height computed above, which caps how much of
        // the list shows.
        accountListScroll.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            scrollViewHeight
        )
    }

    /**
     * Flips the flag and swaps the checkbox icon to match, and onClick reads the flag before any
     * login.
     */
    private fun toggleAgreement() {
        if (agreementChecked) {
            agreementChecked = false
            checkImage.setBackgroundResource(uncheckRes)
        } else {
            agreementChecked = true
            checkImage.setBackgroundResource(checkRes)
        }
    }

    /**
     * Dismisses any earlier copy, builds the dialog with the orientation and the area-code list,
     * hides the login view and wires the close paths. The login view stays hidden until a close
     * listener or a successful reset calls showLoginView.
     */
    private fun showForgetPwdDialog() {
        forgetPwdDialog?.let {
            it.dismiss()
            forgetPwdDialog = null
        }
        forgetPwdDialog = ForgetPwdDialog(
            requireContext(),
            AreaCodeHolder.isLandscape,
            AreaCodeHolder.initBean.areaCodeList
        )
        loginActivity.hideLoginView()
        // forgetPwdDialog was assigned just above, so the !! here holds.
        forgetPwdDialog?.returnIcon?.setOnClickListener(ForgetPwdDialogCloseListener(forgetPwdDialog!!, this))
        forgetPwdDialog?.setOnKeyListener(ForgetPwdDialogKeyListener(forgetPwdDialog!!, this))
        // Confirm does not close the dialog: ForgotPasswordCallback closes it only on success.
        forgetPwdDialog?.confirmButton?.setOnClickListener {
            submitForgotPassword()
        }
        forgetPwdDialog?.show()
    }

    /**
     * Follows the same pattern as showForgetPwdDialog, loading the privacy URL that bindViews
     * checked. Both close paths restore the login view.
     */
    private fun showAgreementDialog() {
        agreementDialog?.let {
            it.dismiss()
            agreementDialog = null
        }
        agreementDialog = AgreementDialog(
            requireContext(),
            AreaCodeHolder.initBean.privacyCfg.url,
            AreaCodeHolder.isLandscape
        )
        loginActivity.hideLoginView()
        agreementDialog?.ivReturn?.setOnClickListener(AgreementDialogCloseListener(agreementDialog!!, this))
        agreementDialog?.setOnKeyListener(AgreementDialogKeyListener(agreementDialog!!, this))
        agreementDialog?.show()
    }

    /**
     * Checks the account, then the area code, then the phone number. The first failure shows a
     * toast and returns without a request. Only when all three pass does it send uname, area_code
     * and phone_number.
     */
    private fun submitForgotPassword() {
        // Nothing happens when no forgot-password dialog is open.
        forgetPwdDialog?.let { dialog ->
            val account = dialog.accountInput.editText.text.trim().toString()
            val areaCode = dialog.selectedArea
            val phoneNumber = dialog.phoneInput.editText.text.trim().toString()
            if (!PasswordFormatChecker.isValidUserName(account)) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(requireActivity(), "yyxx_tips_account_format_error")
                )
                return
            }
            // An area code still equal to the placeholder label counts as not picked.
            if (TextUtils.isEmpty(areaCode) ||
                areaCode == ResUtils.getResString(requireActivity(), "yyxx_tv_area_code")
            ) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(requireActivity(), "yyxx_tips_area_code_format_error")
                )
                return
            }
            if (!PasswordFormatChecker.isNotEmpty(phoneNumber)) {
                ToastUtils.toastInfo(
                    requireActivity(),
                    ResUtils.getResString(requireActivity(), "yyxx_tips_phone_format_error")
                )
                return
            }
            val params = JSONObject().apply {
                put("uname", account)
                put("area_code", areaCode)
                put("phone_number", phoneNumber)
            }
            // The callback holds the dialog so that it can close it on success.
            SdkRequest.instance.forgotPassword(
                requireActivity(),
                params,
                ForgotPasswordCallback(dialog, account, areaCode, phoneNumber, this)
            )
        }
    }

    /**
     * A null view does nothing. While the agreement is unchecked, tags 1002, 1005, 1006 and 1008
     * show a toast and stop. 1004, 1009 and 1010 still work, so the user can tick the box or read
     * the agreement.
     */
    override fun onClick(v: View?) {
        v?.let {
            // 未勾选协议时不登录
            if (!agreementChecked && (it.tag as Int) in listOf(1002, 1005, 1006, 1008)) {
                ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_agreement_unchecked"))
                return
            }
            when (it.tag as Int) {
                1004 -> {
                    // 忘记密码
                    showForgetPwdDialog()
                }
                1005 -> {
                    // Google登录
                    loginActivity.userSignInImpl.loginWithGoogle(requireActivity())
                }
                1006 -> {
                    // Facebook登录
                    loginActivity.userSignInImpl.loginWithFacebook(requireActivity())
                }
                1008 -> {
                    // 游客登录
                    loginActivity.userSignInImpl.loginAsGuest(requireActivity())
                }
                1002 -> {
                    // 普通登录
                    val account = accountEdit.editText.text.trim().toString()
                    val password = pwdEdit.editText.text.trim().toString()
                    if (!PasswordFormatChecker.isValidUserName(account)) {
                        ToastUtils.toastInfo(
                            requireActivity(),
                            ResUtils.getResString(requireActivity(), "yyxx_tips_account_format_error")
                        )
                        return
                    }
                    if (!PasswordFormatChecker.isValidPassword(password)) {
                        ToastUtils.toastInfo(
                            requireActivity(),
                            ResUtils.getResString(requireActivity(), "yyxx_tips_pwd_format_error")
                        )
                        return
                    }
                    loginActivity.userSignInImpl.loginWithPassword(
                        requireActivity(),
                        account,
                        password
                    )
                }
                1009 -> {
                    // 勾选协议
                    toggleAgreement()
                }
                1010 -> {
                    // 显示协议对话框
                    showAgreementDialog()
                }
            }
        }
    }

    /**
     * Order matters here. loginActivity and inflater must be set, and sessions cleared, before
     * bindViews fills the views.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The host must be a LoginActivity, otherwise this cast throws ClassCastException.
        loginActivity = requireActivity() as LoginActivity
        this.inflater = inflater
        // The fragment outlives its view, so a recreated view reloads the sessions from empty.
        sessions.clear()
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework.
        rootView = inflater.inflate(
            ResUtils.getResId(requireActivity(), "yyxx_login_launcher", "layout"),
            container,
            false
        )
        bindViews(rootView)
        return rootView
    }

    /**
     * 如果当前有会话列表并且显示中，则隐藏列表并返回true，
     * 否则返回false
     */
    fun dismissAccountList(): Boolean {
        // Needs at least one session as well as a visible list. On true, the arrow returns to
        // packDownRes.
        if (sessions.size > 0 && accountListLayout.visibility == View.VISIBLE) {
            accountEdit.rightImageView.setBackgroundResource(packDownRes)
            accountListLayout.visibility = View.GONE
            return true
        }
        return false
    }

    // 内部类定义

    private class PasswordToggleListener(
        private val text: EventEditText,
        private val fragment: LoginLauncherFragment
    ) : View.OnClickListener {
        /**
         * Flips pwdVisible and swaps both the icon and the input type: hideRes while the text
         * shows, showRes while it is masked. Changing the input type can move the cursor, so the
         * last line puts it back at the end of the text.
         */
        override fun onClick(v: View) {
            if (!fragment.pwdVisible) {
                fragment.pwdVisible = true
                text.rightImageView.setBackgroundResource(fragment.hideRes)
                text.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                fragment.pwdVisible = false
                text.rightImageView.setBackgroundResource(fragment.showRes)
                text.editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            text.editText.setSelection(text.editText.length())
        }
    }

    /**
     * A result code of 1 toasts the message, closes the dialog and restores the login view that
     * showForgetPwdDialog hid. Any other code toasts the message and keeps the dialog open for
     * another try. The account, area code and phone values are accepted here but not stored.
     */
    private class ForgotPasswordCallback(
        private val dialog: ForgetPwdDialog,
        account: String?, areaCode: String?, phoneNumber: String?,
        private val fragment: LoginLauncherFragment
    ) : ResponseCallback {
        override fun onResponse(resultInfo: ResultInfo) {
            // A reply after the login screen closed has nothing to show.
            if (!fragment.isAdded) return
            if (resultInfo.code == 1) {
                ToastUtils.toastInfo(fragment.requireActivity(), resultInfo.msg)
                dialog.dismiss()
                fragment.loginActivity.showLoginView()
            } else {
                ToastUtils.toastInfo(fragment.requireActivity(), resultInfo.msg)
            }
        }
    }

    /**
     * Closing the agreement dialog must restore the login view that showAgreementDialog hid.
     */
    private class AgreementDialogCloseListener(
        private val dialog: AgreementDialog,
        private val fragment: LoginLauncherFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            fragment.loginActivity.showLoginView()
        }
    }

    /**
     * The back key closes the agreement dialog and restores the login view, and returning true
     * consumes the event. Any other key returns false and gets the default handling.
     */
    private class AgreementDialogKeyListener(
        private val dialog: AgreementDialog,
        private val fragment: LoginLauncherFragment
    ) : DialogInterface.OnKeyListener {
        override fun onKey(
            dialog: DialogInterface?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            // this.dialog is used because the onKey parameter named dialog hides the field.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.dialog.dismiss()
                fragment.loginActivity.showLoginView()
                return true
            }
            return false
        }
    }

    /**
     * Closing the forgot-password dialog must restore the login view that showForgetPwdDialog hid.
     */
    private class ForgetPwdDialogCloseListener(
        private val dialog: ForgetPwdDialog,
        private val fragment: LoginLauncherFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            fragment.loginActivity.showLoginView()
        }
    }

    /**
     * The back key closes the forgot-password dialog and restores the login view, and returns
     * true. Other keys fall through with false.
     */
    private class ForgetPwdDialogKeyListener(
        private val dialog: ForgetPwdDialog,
        private val fragment: LoginLauncherFragment
    ) : DialogInterface.OnKeyListener {
        override fun onKey(
            dialog: DialogInterface?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.dialog.dismiss()
                fragment.loginActivity.showLoginView()
                return true
            }
            return false
        }
    }

    /**
     * An inner class, because it reads the outer fragment's fields. It collapses the list through
     * dismissAccountList, which resets the arrow to packDownRes when the list was open, then fills
     * the account and password fields from the chosen session.
     */
    private inner class SessionFillListener(private val session: Session) : View.OnClickListener {
        override fun onClick(v: View?) {
            accountEdit.rightImageView.setBackgroundResource(packUpRes)
            dismissAccountList()
            accountEdit.editText.setText(session.userName)
            pwdEdit.editText.setText(session.pwd)
        }
    }

    /**
     * Removes the session from storage by userId, then clears and reloads sessions. The reload
     * prefills the fields from the first remaining type-4 session and rebuilds the rows only when
     * two or more remain. With one left it hides the list, and with no recent sessions it returns
     * early.
     */
    private inner class SessionDeleteListener(private val session: Session) : View.OnClickListener {
        override fun onClick(v: View?) {
            SessionUtils.instance.removeSession(requireActivity(), session.userId)
            sessions.clear()
            loadSavedSessions()
        }
    }
}
