/*
 * Reads the game's settings by key through getParam; the four public getters differ only in the
 * key they pass.
 */
package cn.evmevex.eyuangame.base.utils

import android.content.Context
import java.util.Properties

/**
 * 读取游戏 assets/yyxx_cfg.properties 中的参数，缺失时为 ""
 */
object ParamsUtils {
    /**
     * Opens and parses the asset on every call. An absent key gives "", and any exception, such as
     * a missing asset, is printed and also gives "". Values are trimmed, so " abc " reads as
     * "abc".
     */
    private fun getParam(context: Context, key: String): String {
        return try {
            val properties = Properties()
            context.assets.open("yyxx_cfg.properties").use { properties.load(it) }
            properties.getProperty(key, "").trim()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getGcpCode(context: Context) = getParam(context, "YYXX_GCP_CODE")

    fun getGameCode(context: Context) = getParam(context, "YYXX_GAME_CODE")

    fun getGoogleClientId(context: Context) = getParam(context, "YYXX_SERVER_CLIENT_ID")

    fun getHostUrl(context: Context) = getParam(context, "YYXX_HOST_URL")
}
