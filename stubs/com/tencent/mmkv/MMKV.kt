// Stand-in for MMKV (its native library can't load on a JVM): a key-value store kept in a Properties file, written on each change
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) {

    private val values = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    fun encode(key: String, value: String) = put(key, value)

    fun encode(key: String, value: Boolean) = put(key, value.toString())

    fun decodeString(key: String): String? = values.getProperty(key)

    fun decodeBool(key: String) = values.getProperty(key) == "true"

    fun removeValueForKey(key: String) {
        values.remove(key)
        save()
    }

    private fun put(key: String, value: String): Boolean {
        values.setProperty(key, value)
        save()
        return true
    }

    private fun save() = synchronized(values) {
        file.outputStream().use { values.store(it, null) }
    }

    companion object {
        private lateinit var rootDir: File

        fun initialize(context: Context): String {
            rootDir = File(context.filesDir, "mmkv").apply { mkdirs() }
            return rootDir.path
        }

        /**
         * Each call builds a new instance that reads the file only once, so instances miss each
         * other's later writes, unlike MMKV, which shares one store per ID.
         */
        fun defaultMMKV() = MMKV(File(rootDir, "mmkv.default"))

        // 每次修改都已写入文件，退出时无需再做什么
        fun onExit() {}
    }
}
