// Replacement for the maker's support library: writes a file.
package cn.evmevex.support

import java.io.File

object FileUtils {
    fun saveFile(path: String, bytes: ByteArray) {
        val file = File(path)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }
}
