// Replacement for the maker's support library: bytes to lowercase hex and back.
package cn.evmevex.support.encryption

object HexUtils {
    fun bytes2HexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    fun hexString2Bytes(hex: String): ByteArray = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
