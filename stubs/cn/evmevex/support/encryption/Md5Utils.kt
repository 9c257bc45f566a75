// Replacement for the maker's support library: MD5 as lowercase hex.
package cn.evmevex.support.encryption

import java.security.MessageDigest

object Md5Utils {
    fun encodeByMD5(s: String): String = HexUtils.bytes2HexString(MessageDigest.getInstance("MD5").digest(s.toByteArray()))
}
