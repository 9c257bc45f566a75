package cn.evmevex.eyuangame.core.utils

import android.text.TextUtils

/**
 * 密码格式校验
 */
object PasswordFormatChecker {
    /**
     * 校验用户名
     * @param input 用户名
     * @return true 格式正确
     * @return false 格式不正确
     */
    fun isValidUserName(input: String): Boolean {
        if(TextUtils.isEmpty(input)){
            return false
        }
        // The regex also bounds the length to 6 to 18. For example, "abc12" fails and "abc123"
        // passes.
        if(input.length < 6 || input.length > 18){
            return false
        }
        // Only ASCII letters and digits pass, so symbols, spaces and other letters fail.
        val regex = "^[0-9A-Za-z]{6,18}$".toRegex()
        return regex.matches(input)
    }

    /**
     * 检查是否为合法密码
     *
     * 密码必须是6-18位数字或者大小写英文字母。
     * @param input 密码
     * @return true 格式正确
     * @return false 格式不正确
     */
    fun isValidPassword(input: String): Boolean {
        if(TextUtils.isEmpty(input)){
            return false
        }
        if(input.length < 6 || input.length > 18){
            return false
        }
        val regex = "^[0-9A-Za-z]{6,18}$".toRegex()
        return regex.matches(input)
    }

    /**
     * 检查是否不为空
     * @param input 输入字符串
     * @return true 不为空
     * @return false 为空
     */
    fun isNotEmpty(input: String): Boolean {
        if (TextUtils.isEmpty(input)) {
            return false
        }
        return true
    }
}
