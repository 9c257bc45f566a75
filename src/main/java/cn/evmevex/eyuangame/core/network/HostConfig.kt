/*
 * Holds the server base URL for the SDK. init reads a host mode from the context and maps it to
 * the test or production address, then lets a non-empty host URL from ParamsUtils override it.
 * baseUrl is empty until init runs.
 */
package cn.evmevex.eyuangame.core.network

import android.content.Context
import cn.evmevex.eyuangame.base.utils.ParamsUtils
import cn.evmevex.support.HostModelUtils

/**
 * 服务器地址
 */
object HostConfig {

    /*专门存放base_url不同url来源的管理类*/
    var baseUrl: String = ""
        private set

    var hostModel: Int = 3
        private set

    private fun updateBaseUrl() {
        // Modes other than 2 or 3 leave baseUrl unchanged, so on the first init it stays empty
        // unless a host URL override follows.
        when (hostModel) {
            // 测试服
            2 -> {
                baseUrl = "https://testsdkapi.gamesdk.example"
            }
            // 正式服
            3 -> {
                baseUrl = "https://sdkapi.gamesdk.example"
            }
        }
    }

    fun init(context: Context) {
        hostModel = HostModelUtils.getHostModel(context)
        updateBaseUrl()
        val hostUrl = ParamsUtils.getHostUrl(context)
        if (hostUrl.isNotEmpty()) baseUrl = hostUrl
    }

}
