// Replacement for the maker's support library: deep copy by Java serialization.
package cn.evmevex.support

import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object BeanUtils {
    /** A deep copy of obj, null when it can't be made */
    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable?> deepClone(obj: T): T? = try {
        val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(obj) } }.toByteArray()
        ObjectInputStream(bytes.inputStream()).use { it.readObject() as T }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
