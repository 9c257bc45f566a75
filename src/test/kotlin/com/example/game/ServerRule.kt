package com.example.game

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
