/*
 * Both checks accept only strings of 6 to 15 ASCII digits, so "12345" and "+8612345678" fail.
 */
package cn.evmevex.eyuangame.core.utils.check

/**
 * 手机号校验：6-15 位数字（不含区号）
 */
object PhoneValidator {
    private val regex = "^[0-9]{6,15}$".toRegex()

    fun isSmsPhoneValid(phone: String) = regex.matches(phone)

    fun isBindPhoneValid(phone: String) = regex.matches(phone)
}
