/*
 * Builds the bind-account form from SDK resources looked up by name, and routes both buttons
 * through onClick by their Int tags. Confirm trims the inputs, validates them with
 * PasswordFormatChecker and sends uid, account and password through SdkRequest.bindMemberUser. On
 * code 1 the result is recorded in SdkBackLoginInfo and SessionUtils, and the page closes with a
 * back press.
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
import cn.evmevex.eyuangame.core.entity.Session
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import cn.evmevex.eyuangame.core.network.SdkRequest
import cn.evmevex.eyuangame.core.ui.EventEditText
import cn.evmevex.eyuangame.core.utils.PasswordFormatChecker
import cn.evmevex.eyuangame.core.utils.SessionUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.hawkeye.ToastUtils
import org.json.JSONObject

/**
 * Bind account form for a guest or third-party login. It checks account and password locally,
 * posts them with the uid, and goes back on success.
 */
class BindAccountFragment : Fragment(), View.OnClickListener {
    /**
     * These are set in onCreateView. submitBindAccount reads them only after a confirm click, so
     * they are set by then.
     */
    private lateinit var eetAccount: EventEditText
    private lateinit var eetPwd: EventEditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(
            ResUtils.getResId(requireActivity(), "yyxx_member_bind_account", "layout"),
            container, false
        )
        val ivReturn = view.findViewById<ImageView>(ResUtils.getResId(requireActivity(), "yyxx_iv_return", "id"))
        // The tags route clicks in onClick; 1000 and 1011 must match the cases there.
        ivReturn.tag = 1000
        ivReturn.setOnClickListener(this)

        eetAccount = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_account", "id"))
        eetAccount.leftImageView.setBackgroundResource(ResUtils.getResId(requireActivity(), "yyxx_account_img", "drawable"))
        eetAccount.leftImageView.visibility = View.VISIBLE
        eetAccount.editText.setHint(ResUtils.getResId(requireActivity(), "yyxx_hint_register_account", "string"))

        eetPwd = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_eet_pwd", "id"))
        // The password variation hides the typed characters.
        eetPwd.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        eetPwd.leftImageView.setBackgroundResource(ResUtils.getResId(requireActivity(), "yyxx_pwd_img", "drawable"))
        eetPwd.leftImageView.visibility = View.VISIBLE
        eetPwd.editText.setHint(ResUtils.getResId(requireActivity(), "yyxx_hint_register_pwd", "string"))

        val btnConfirm = view.findViewById<Button>(ResUtils.getResId(requireActivity(), "yyxx_btn_confirm", "id"))
        btnConfirm.tag = 1011
        btnConfirm.setOnClickListener(this)
        return view
    }

    private fun submitBindAccount() {
        // The inputs are trimmed once here. The same trimmed values are validated, sent and saved,
        // so surrounding spaces never reach the server or the session.
        val account = eetAccount.editText.text.trim().toString()
        val pwd = eetPwd.editText.text.trim().toString()
        // 账号先于密码校验，每次最多一个提示，校验不过不发请求
        if (!PasswordFormatChecker.isValidUserName(account)) {
            ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_account_format_error"))
            return
        }
        if (!PasswordFormatChecker.isValidPassword(pwd)) {
            ToastUtils.toastInfo(requireActivity(), ResUtils.getResString(requireActivity(), "yyxx_tips_pwd_format_error"))
            return
        }
        val json = JSONObject()
        // uid is the current user in SdkBackLoginInfo, read when the form is submitted.
        json.put("uid", SdkBackLoginInfo.instance.userId)
        json.put("uname", account)
        json.put("pwd", pwd)
        // Taken before the request because requireActivity() throws once the fragment is detached.
        // With this context the session can still be saved from a late reply.
        val appContext = requireActivity().applicationContext
        SdkRequest.instance.bindMemberUser(requireActivity(), json, object : ResponseCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                // A reply after the user left the screen is still kept, with nothing shown.
                if (isAdded) ToastUtils.toastInfo(requireActivity(), resultInfo.msg)
                // 成功后会员主页按已绑定显示各行，账号密码存为会话，可用于账号登录与修改密码
                if (resultInfo.code == 1) {
                    // Runs only on code 1; any other code leaves the login info and the saved
                    // session unchanged.
                    SdkBackLoginInfo.instance.hasBindAccount = true
                    val session = Session()
                    session.userId = SdkBackLoginInfo.instance.userId
                    session.userName = account
                    session.pwd = pwd
                    session.loginType = 4
                    SessionUtils.instance.saveSession(appContext, session)
                    // In MemberActivity this pops the entry that switchFragment pushed, returning
                    // to the main page. It is skipped when the fragment is detached, since
                    // requireActivity() would throw.
                    if (isAdded) requireActivity().onBackPressed()
                }
            }
        })
    }

    override fun onClick(v: View) {
        // The cast throws for a view without an Int tag; only the two views tagged in onCreateView
        // register this listener.
        when (v.tag as Int) {
            // 返回
            1000 -> requireActivity().onBackPressed()
            // 确定
            1011 -> submitBindAccount()
        }
    }
}
