/*
 * Member center screen. onCreate puts the main page in the container once, and switchFragment
 * swaps a sub-page in over it.
 */
package cn.evmevex.eyuangame.core.impl.center

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cn.evmevex.eyuangame.core.impl.center.member.BindAccountFragment
import cn.evmevex.eyuangame.core.impl.center.member.BindPhoneFragment
import cn.evmevex.eyuangame.core.impl.center.member.MemberMainFragment
import cn.evmevex.eyuangame.core.impl.center.member.ModifyPwdFragment
import cn.evmevex.support.ResUtils

/**
 * 会员中心。主页面常驻容器，子页面压入返回栈，返回键回到主页面，主页面再返回则关闭。
 */
class MemberActivity : FragmentActivity() {
    /**
     * Resolved in onCreate and reused by switchFragment, so switchFragment must not run before
     * onCreate.
     */
    private var containerId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResUtils.getResId(this, "yyxx_member", "layout"))
        containerId = ResUtils.getResId(this, "yyxx_member_container", "id")
        // 重建时 FragmentManager 会自己恢复页面
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(containerId, MemberMainFragment()).commit()
        }
    }

    /**
     * Any unknown name falls through to ModifyPwdFragment, so "ModifyPwd" or "" open it too. The
     * name also labels the back stack entry. Each call pushes a new entry, so two calls take two
     * back presses to return to the main page.
     */
    fun switchFragment(name: String) {
        val fragment = when (name) {
            "BindAccountFragment" -> BindAccountFragment()
            "BindPhoneFragment" -> BindPhoneFragment()
            else -> ModifyPwdFragment()
        }
        supportFragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(name)
            .commit()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MemberActivity::class.java))
        }
    }
}
