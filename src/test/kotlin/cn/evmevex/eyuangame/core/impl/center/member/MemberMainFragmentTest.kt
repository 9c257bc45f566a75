package cn.evmevex.eyuangame.core.impl.center.member

import android.view.View
import cn.evmevex.eyuangame.core.entity.SdkBackLoginInfo
import cn.evmevex.eyuangame.core.entity.Session
import cn.evmevex.eyuangame.core.impl.center.MemberActivity
import cn.evmevex.eyuangame.core.utils.SessionUtils
import cn.evmevex.support.ResUtils
import com.example.game.DeviceApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class MemberMainFragmentTest {
    /** Which of bind account, bind phone, modify password the main page shows. */
    private fun rows(hasBindAccount: Boolean, loginType: Int, pwd: String): List<Boolean> {
        SessionUtils.instance.saveSession(RuntimeEnvironment.getApplication(),
            Session().apply { userId = "10001"; userName = "user10001"; this.pwd = pwd; this.loginType = loginType })
        SdkBackLoginInfo.instance.hasBindAccount = hasBindAccount
        val m = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        return listOf("yyxx_cl_bind_account", "yyxx_cl_bind_phone", "yyxx_cl_modify_pwd")
            .map { m.findViewById<View>(ResUtils.getResId(m, it, "id")).isShown }
    }

    @Test
    fun modifyPasswordNeedsBoundAccountAndSavedPassword() {
        // a guest whose account was bound signs in as guest again: no password in the session
        assertEquals(listOf(false, true, false), rows(true, 0, ""))
        // a session with a password of an account not (yet) bound
        assertEquals(listOf(true, false, false), rows(false, 4, "pass123"))
    }
}
