/*
 * Persists a most-recent-first list of login sessions as one JSON string in MMKV, under a key
 * picked by HostConfig.hostModel ("test" when 2, otherwise "online"). loadSessions reads the
 * string and parseSessions decodes its "info" array into Session objects. saveSession and
 * removeSession each load, modify and rewrite the whole list, and are @Synchronized on the
 * singleton so their read-modify-write cycles don't interleave. getLastSession and
 * getRecentSessions only read.
 */
package cn.evmevex.eyuangame.core.utils

import android.content.Context
import android.text.TextUtils
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.eyuangame.core.entity.Session
import cn.evmevex.eyuangame.core.network.HostConfig
import cn.evmevex.support.JsonUtils
import kotlin.LazyThreadSafetyMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Class: 用户会话管理
 */
class SessionUtils private constructor(){

    /**
     * 从MMKV中读取用户列表
     * @param context 上下文
     * @return 用户列表
     */
    private fun loadSessions(context: Context): MutableList<Session> {
        // The key splits stored sessions by host mode; saveSession and removeSession pick the key
        // the same way, so they read and write the same list.
        val sharedKey = if (HostConfig.hostModel == 2) {
            "test"
        } else {
            "online"
        }

        val sessionJson = MMKVUtils.instance.mmkv.decodeString(sharedKey)

        return if(TextUtils.isEmpty(sessionJson)){
            mutableListOf()
        }else{
            parseSessions(sessionJson!!)
        }
    }

    /**
     * 解析用户列表
     * @param str json字符串
     */
    private fun parseSessions(str: String): MutableList<Session> {

        if (TextUtils.isEmpty(str)) {
            return mutableListOf() // empty
        }

        Logger.d("文件读出来:${str.length}")

        val result: MutableList<Session> =  mutableListOf()
        // Malformed JSON, such as a non-object element in info, discards the whole list instead of
        // keeping the entries parsed so far.
        try {
            val sessions = JSONObject(str)
            if(JsonUtils.hasJsonKey(sessions, "info")){
                val usersJson = sessions.getJSONArray("info")

                val size = usersJson.length()
                for (i in 0 until size) {
                    // Keys missing from an entry leave Session's defaults in place; the entry is
                    // still added.
                    val s = Session()
                    val obj = usersJson.getJSONObject(i)
                    if(JsonUtils.hasJsonKey(obj, "uid")){
                        s.userId = obj.getString("uid")
                    }
                    if(JsonUtils.hasJsonKey(obj, "uname")){
                        s.userName = obj.getString("uname")
                    }
                    if(JsonUtils.hasJsonKey(obj, "pwd")){
                        s.pwd = obj.getString("pwd")
                    }
                    if(JsonUtils.hasJsonKey(obj, "login_type")){
                        s.loginType = obj.getInt("login_type")
                    }
                    //add user
                    result.add(s)
                }
            }else{
                return mutableListOf()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return mutableListOf()
        }
        return result
    }

    /**
     * 写入会话
     */
    @Synchronized
    fun saveSession(context: Context, currentSession: Session) {
        // Puts currentSession at index 0, replacing any stored entry with the same userId, so the
        // list stays most recent first. Example: stored [A, B, C] and saving B gives [B, A, C];
        // saving new D gives [D, A, B, C].
        val sessions = loadSessions(context)
        if (sessions.size > 0) {
            var wasContain = false
            for (s in sessions) {
                if (currentSession.userId == s.userId) {
                    wasContain = true
                    // The break right after matters: continuing the for loop after remove would
                    // throw ConcurrentModificationException.
                    sessions.remove(s)
                    sessions.add(0, currentSession)
                    break
                }
            }
            if (!wasContain) {
                sessions.add(0, currentSession)
            }
        } else {
            sessions.add(currentSession)
        }

        // The full list is rewritten on each save under the "info" key that parseSessions reads
        // back.
        val usersJson = JSONArray()
        val sessionsJson = JSONObject()
        for (u in sessions) {
            usersJson.put(u.toJson())
        }
        try {
            sessionsJson.put("info", usersJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val shareKey = if (HostConfig.hostModel == 2) {
            "test"
        } else {
            "online"
        }
        MMKVUtils.instance.mmkv.encode(shareKey, sessionsJson.toString())
    }

    /**
     * 获取最后登录的用户
     * @param context 上下文
     * @return 用户
     */
    fun getLastSession(context: Context): Session? {

        val sessions = loadSessions(context)
        if (sessions.size == 0) {
            return null
        }

        // Index 0 is the latest session because saveSession inserts at the front on every path.
        val session = sessions[0]
        Logger.d("最后登录的用户信息:${session.userId}")
        return session
    }


    /**
     * 获取最后登录的时3个用户
     * @param context 上下文
     * @return 用户
     */
    fun getRecentSessions(context: Context): List<Session> {

        val sessions = loadSessions(context)
        if (sessions.size == 0) {
            return mutableListOf()
        }

        // Three or fewer sessions are returned as stored, whatever their loginType; with more,
        // only the first three with loginType 4 are kept, possibly fewer. Example: types [4, 1, 4,
        // 4, 4] return the first, third and fourth entries.
        if(sessions.size > 3){

            val result = mutableListOf<Session>()
            for(session in sessions){
                if(session.loginType == 4){
                    result.add(session)
                }
                if(result.size == 3){
                    break
                }
            }

            return result
        }


        return sessions
    }

    /**
     * Removes the first session with a matching userId; an unknown id still rewrites the unchanged
     * list, while an empty store returns without writing.
     */
    @Synchronized
    fun removeSession(context: Context, userId: String) {
        val sessions = loadSessions(context)
        if (sessions.size == 0) {
            return
        }

        var removeSession: Session? = null
        for (session in sessions) {
            if (session.userId == userId) {
                removeSession = session
                break
            }
        }
        if (removeSession != null) {
            sessions.remove(removeSession)
        }
        val usersJson = JSONArray()

        val sessionsJson = JSONObject()
        for (u in sessions) {
            Logger.d("${u.userId}")
            usersJson.put(u.toJson())
        }
        try {
            sessionsJson.put("info", usersJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Logger.d("写入用户信息:${sessions.size}")

        val shareKey = if (HostConfig.hostModel == 2) {
            "test"
        } else {
            "online"
        }
        MMKVUtils.instance.mmkv.encode(shareKey, sessionsJson.toString())
    }


    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SessionUtils() }
        val instance: SessionUtils
            get() = lazyInstance.value
    }
}
