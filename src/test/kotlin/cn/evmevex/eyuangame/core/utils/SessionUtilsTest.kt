/*
 * Saves sessions in sequence and checks that the recent list is newest first, holds one entry per
 * user, and that the last session follows the newest save and removals.
 */
package cn.evmevex.eyuangame.core.utils

import cn.evmevex.eyuangame.core.entity.Session
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sessions = SessionUtils.instance

    private fun save(uid: String, type: Int) = sessions.saveSession(app, Session().apply {
        userId = uid; userName = "name$uid"; pwd = "pwd$uid"; loginType = type
    })

    private fun uids(list: List<Session>) = list.map { it.userId }

    @Test
    fun newestFirstOnePerUserRecentKeepsAccountLogins() {
        // MMKV is initialised before the first save.
        MMKVUtils.instance.init(app)
        save("1", 4)
        save("2", 0)
        save("3", 4)
        save("1", 4)
        // Saving user 1 again moves it to the front instead of adding a second entry, and its
        // password is the one saved last.
        assertEquals(listOf("1", "3", "2"), uids(sessions.getRecentSessions(app)))
        assertEquals("pwd1", sessions.getLastSession(app)!!.pwd)

        save("4", 1)
        save("5", 4)
        save("6", 4)
        // After six users the list is 6, 5, 1. User 4, saved with loginType 1, does not appear,
        // and users 3 and 2 have dropped out.
        assertEquals(listOf("6", "5", "1"), uids(sessions.getRecentSessions(app)))

        // Removing an unknown id changes nothing; removing the newest user makes user 5 the last
        // session.
        sessions.removeSession(app, "6")
        sessions.removeSession(app, "unknown")
        assertEquals("5", sessions.getLastSession(app)!!.userId)
    }
}
