// Replacement for the maker's support library: standard Base64 without line breaks.
package cn.evmevex.support.encryption

import java.util.Base64

object Base64Utils {
    fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    fun decode(s: String): ByteArray = Base64.getDecoder().decode(s)
}
