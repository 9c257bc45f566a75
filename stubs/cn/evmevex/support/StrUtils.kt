// Replacement for the maker's support library: string helpers.
package cn.evmevex.support

import java.security.SecureRandom

object StrUtils {
    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val random = SecureRandom()

    fun reverseString(s: String): String = s.reversed()

    fun getRandomString(length: Int): String = String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}
