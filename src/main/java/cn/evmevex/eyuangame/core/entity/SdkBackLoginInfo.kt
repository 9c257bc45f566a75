/*
 * Keeps one process-wide record of the logged-in user's account, profile and role details, created
 * lazily on first access to instance. reset returns every field to its initial value, and toJson
 * exports only the user id and token.
 */
package cn.evmevex.eyuangame.core.entity

import org.json.JSONException
import org.json.JSONObject

/**
 * The private constructor means instance is the only way to get an object.
 */
class SdkBackLoginInfo private constructor() {
    var userId = ""
    var token = ""
    var isRegUser = false
    var phoneNum = ""
    var hasBindAccount = false
    var loginType = -1
    var nickname = ""
    var email = ""
    var idCard = ""
    var avatarUrl = ""
    var extraData = ""
    var roleId = ""
    var roleName = ""
    var roleLevel = ""
    var serverId = ""
    var serverName = ""

    companion object LoginInfoHolder {
        /**
         * SYNCHRONIZED ensures the first concurrent accesses still create just one object; later
         * field writes are not synchronized.
         */
        private val instanceLazy: Lazy<SdkBackLoginInfo> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SdkBackLoginInfo() }
        val instance by instanceLazy
    }

    /**
     * Each value here must match its field's initializer, for example loginType back to -1, or a
     * reset record would differ from a fresh one.
     */
    fun reset() {
        userId = ""
        token = ""
        isRegUser = false
        phoneNum = ""
        hasBindAccount = false
        loginType = -1
        nickname = ""
        email = ""
        idCard = ""
        avatarUrl = ""
        extraData = ""
        roleId = ""
        roleName = ""
        roleLevel = ""
        serverId = ""
        serverName = ""
    }

    fun toJson(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("uid", userId)
            jsonObject.put("token", token)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    override fun toString(): String {
        // Prints only the account fields; profile and role fields are left out.
        return "SdkBackLoginInfo(userId='$userId', token='$token', isRegUser=$isRegUser, phoneNum=$phoneNum, hasBindAccount=$hasBindAccount, loginType=$loginType)"
    }
}
