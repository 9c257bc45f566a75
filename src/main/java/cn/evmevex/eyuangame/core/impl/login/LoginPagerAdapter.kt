/*
 * Supplies the login screen's pager with one page per title, building a RegisterFragment at
 * position 1 and a LoginLauncherFragment at every other position. It also records which fragment
 * the pager last made primary, so callers can reach the page currently shown.
 */
package cn.evmevex.eyuangame.core.impl.login

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.evmevex.eyuangame.core.impl.login.launcher.LoginLauncherFragment
import cn.evmevex.eyuangame.core.impl.login.launcher.RegisterFragment

class LoginPagerAdapter : FragmentPagerAdapter {

    private val titles: Array<String>

    constructor(titles: Array<String>, fm: FragmentManager, behavior: Int = 0) :
            super(fm, behavior) {
        this.titles = titles
    }

    override fun getItem(position: Int): Fragment {
        return if (position == 1) {
            RegisterFragment()
        } else {
            LoginLauncherFragment()
        }
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    var currentFragment: Fragment? = null
        private set

    /**
     * The pager calls this with the page it settles on. The cast holds because getItem only
     * returns fragments. currentFragment stays null until the first call.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        currentFragment = obj as Fragment
        super.setPrimaryItem(container, position, obj)
    }
}
