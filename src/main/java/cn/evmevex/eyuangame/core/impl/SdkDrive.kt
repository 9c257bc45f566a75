/*
 * Turns a request JSON into the hex string that is sent, and a hex reply back into text. setParam
 * stores common fields in a shared map, which invokeJob merges into each body before AES
 * encryption. parseJob only decrypts, and it needs the same key. initSdkDrive empties the map, so
 * fields set before it are lost.
 */
package cn.evmevex.eyuangame.core.impl

import android.app.Application
import android.content.Context
import cn.evmevex.support.encryption.HexUtils
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * 请求数据驱动：把 setParam 保存的公共参数并入每个请求体，并按 AES/ECB/PKCS5Padding 加解密（16 位 key，结果为 hex）
 */
class SdkDrive private constructor() {

    /**
     * A ConcurrentHashMap lets setParam and invokeJob run on different threads without external
     * locking.
     */
    private val params = ConcurrentHashMap<String, String>()

    companion object {
        val instance: SdkDrive by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SdkDrive() }
    }

    /**
     * A new application starts with no common parameters.
     */
    fun initSdkDrive(application: Application) {
        params.clear()
    }

    fun setParam(key: String, value: String) {
        params[key] = value
    }

    fun invokeJob(context: Context, key: String, json: String): String {
        val body = JSONObject(json)
        // A common parameter overwrites a field of the same name. For example, {"uid":"1"} with
        // params {"uid":"2"} is sent with uid 2.
        for ((k, v) in params) {
            body.put(k, v)
        }
        // PKCS5 padding always adds at least one byte, up to the next multiple of 16. A 20-byte
        // body becomes 32 bytes, that is 64 hex characters; a 32-byte body becomes 48 bytes.
        return HexUtils.bytes2HexString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(body.toString().toByteArray()))
    }

    fun parseJob(context: Context, key: String, hex: String): String {
        // The input must be hex of a multiple of 16 bytes, encrypted with the same key, or doFinal
        // throws. The result is decoded as UTF-8.
        return String(cipher(Cipher.DECRYPT_MODE, key).doFinal(HexUtils.hexString2Bytes(hex)))
    }

    /**
     * Builds a new Cipher on each call, so jobs share no cipher state. The key string's UTF-8
     * bytes are the AES key, so they must be 16, 24 or 32 bytes long or init throws.
     */
    private fun cipher(mode: Int, key: String): Cipher {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(key.toByteArray(), "AES"))
        return cipher
    }
}
