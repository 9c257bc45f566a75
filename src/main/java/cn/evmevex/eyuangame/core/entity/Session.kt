/*
 * Serializable record of a user's id, name, password and login type. toJson maps these fields to
 * the keys uid, uname, pwd and login_type.
 */
package cn.evmevex.eyuangame.core.entity

import java.io.Serializable
import org.json.JSONObject

class Session : Serializable {
    var userId = ""
    var userName = ""
    var pwd = ""
    var loginType = -1

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("uid", userId)
            jsonObject.put("uname", userName)
            jsonObject.put("pwd", pwd)
            jsonObject.put("login_type", loginType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

    override fun toString(): String {
        return "Session(userId='$userId', userName='$userName', pwd='$pwd', loginType=$loginType)"
    }
}
