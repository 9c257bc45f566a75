/*
 * Decodes a bitmap from a named file in the external "cache" files directory, returning null when
 * the file cannot be opened.
 */
package cn.evmevex.eyuangame.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.FileInputStream
import java.io.FileNotFoundException

object BitmapLoader {
    /**
     * 从缓存文件读取图片, 如果存在则返回; 如果不存在,则返回null
     * @param context 上下文
     * @param name 图片名称
     */
    fun loadCachedBitmap(context: Context, name: String): Bitmap? {
        try {
            val fileInputStream = FileInputStream(context.getExternalFilesDir("cache")!!.absolutePath + "/" + name)
            // use closes the stream even if decoding throws; decodeStream returns null for
            // undecodable data.
            return fileInputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
}
