package com.example.game

import cn.evmevex.eyuangame.core.entity.ResultInfo
import cn.evmevex.eyuangame.core.internal.ResponseCallback
import org.junit.rules.ExternalResource
import sdkserver.SdkServer

/**
 * The stand-in SDK server on the port that the game's settings name, for one test class.
 */
class ServerRule : ExternalResource() {
    lateinit var server: SdkServer

    override fun before() {
        server = SdkServer().start(hostPort())
    }

    override fun after() = server.stop()
}

/** The server's answer to one request that [call] sends with the callback it is given. */
fun answer(call: (ResponseCallback) -> Unit): ResultInfo {
    var result: ResultInfo? = null
    call(object : ResponseCallback { override fun onResponse(resultInfo: ResultInfo) { result = resultInfo } })
    Host.waitFor("server") { result != null }
    return result!!
}
