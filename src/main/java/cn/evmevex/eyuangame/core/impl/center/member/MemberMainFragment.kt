/*
 * Builds the member center's main screen: a return icon, rows for bind account, bind phone and
 * modify password, and an icon with a tip for the current login type. onCreateView inflates the
 * layout and runs initViews once, which wires the views and fills in the login-type icon and tip.
 * onResume then decides which rows show, from SdkBackLoginInfo and the last saved session, each
 * time the fragment resumes. Every click goes to onClick, which picks the action from the Int tag
 * set in initViews and either goes back or asks the host MemberActivity to switch fragments by
 * name.
 */
package cn.evmevex.eyuangame.core.impl.center.member

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import cn.evmevex.eyuangame.core.impl.center.MemberActivity
import cn.evmevex.eyuangame.core.utils.SessionUtils
import cn.evmevex.support.ResUtils

class MemberMainFragment : Fragment(), View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var memberActivity: MemberActivity
    private lateinit var ivReturn: ImageView
    private lateinit var clBindAccount: ConstraintLayout
    private lateinit var clBindPhone: ConstraintLayout
    private lateinit var clModifyPwd: ConstraintLayout
    private lateinit var ivAccountIcon: ImageView
    private lateinit var tvAccountTips: TextView

    private fun initViews(view: View) {
        ivReturn = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_return", "id"))
        // The tag is the key onClick switches on: 1000 goes back, while 1014, 1015 and 1016 open
        // the fragments for the three rows.
        ivReturn.tag = 1000
        ivReturn.setOnClickListener(this)
        clBindAccount = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_cl_bind_account", "id"))
        clBindAccount.tag = 1014
        clBindAccount.setOnClickListener(this)
        clBindPhone = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_cl_bind_phone", "id"))
        clBindPhone.tag = 1015
        clBindPhone.setOnClickListener(this)
        clModifyPwd = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_cl_modify_pwd", "id"))
        clModifyPwd.tag = 1016
        clModifyPwd.setOnClickListener(this)

        ivAccountIcon = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_iv_bind_account_icon", "id"))
        tvAccountTips = view.findViewById(ResUtils.getResId(requireActivity(), "yyxx_tv_bind_account_tips", "id"))
        // For a login type other than 0, 1 or 3 these keep their start values, so the icon gets
        // resource id 0, which clears its background, and no tip text is set.
        var accountImg = 0
        var accountTips = ""
        // login type: 0 guest, 1 facebook, 3 google
        when (SdkBackLoginInfo.instance.loginType) {
            0 -> {
                accountImg = ResUtils.getResId(requireActivity(), "yyxx_guest_img", "drawable")
                accountTips = ResUtils.getResString(requireActivity(), "yyxx_login_type_guest")
            }
            1 -> {
                accountImg = ResUtils.getResId(requireActivity(), "yyxx_facebook_img", "drawable")
                accountTips = ResUtils.getResString(requireActivity(), "yyxx_login_type_facebook")
            }
            3 -> {
                accountImg = ResUtils.getResId(requireActivity(), "yyxx_google_img", "drawable")
                accountTips = ResUtils.getResString(requireActivity(), "yyxx_login_type_google")
            }
        }
        ivAccountIcon.setBackgroundResource(accountImg)
        tvAccountTips.text = accountTips
    }

    // 绑定账号界面 是否显示
    private fun updateBindAccountVisibility() {
        // With a bound account the bind account row is hidden, which is the opposite of the bind
        // phone row.
        if (SdkBackLoginInfo.instance.hasBindAccount) {
            clBindAccount.visibility = View.GONE
        } else {
            clBindAccount.visibility = View.VISIBLE
        }
    }

    // 绑定手机界面 是否显示
    private fun updateBindPhoneVisibility() {
        if (SdkBackLoginInfo.instance.hasBindAccount) {
            clBindPhone.visibility = View.VISIBLE
        } else {
            clBindPhone.visibility = View.GONE
        }
    }

    // 修改密码界面 是否显示
    private fun updateModifyPwdVisibility() {
        // The row shows only for a registered login that also has a password, kept in the saved
        // session of this login. TextUtils.isEmpty treats null as empty.
        val isVisible = SdkBackLoginInfo.instance.hasBindAccount &&
                !TextUtils.isEmpty(SessionUtils.instance.getLastSession(requireActivity())?.pwd)
        if (isVisible) {
            clModifyPwd.visibility = View.VISIBLE
        } else {
            clModifyPwd.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The host must be a MemberActivity, or this cast throws; the reference is kept for
        // switchFragment in onClick.
        memberActivity = requireActivity() as MemberActivity
        rootView = layoutInflater.inflate(
            ResUtils.getResId(requireActivity(), "yyxx_member_main", "layout"),
            container, false
        )
        // initViews fills every lateinit view field, and the visibility updates in onResume rely
        // on that, since onResume always comes after onCreateView.
        initViews(rootView)
        return rootView
    }

    override fun onResume() {
        // Visibility is set here rather than in initViews so that it follows login and session
        // state again each time the fragment returns to the front, for example after a fragment
        // opened by switchFragment is closed.
        super.onResume()
        // 绑定账号界面 是否显示
        updateBindAccountVisibility()
        // 绑定手机界面 是否显示
        updateBindPhoneVisibility()
        // 修改密码界面 是否显示
        updateModifyPwdVisibility()
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // The cast assumes every view given this listener carries an Int tag; a view without one
        // makes this line throw.
        val viewTag: Int = v.tag as Int
        when (viewTag) {
            // 返回键
            1000 -> requireActivity().onBackPressed()

            // 绑定账号
            1014 -> memberActivity.switchFragment("BindAccountFragment")

            // 绑定手机
            1015 -> memberActivity.switchFragment("BindPhoneFragment")

            // 修改密码
            1016 -> memberActivity.switchFragment("ModifyPwdFragment")
        }
    }

}
