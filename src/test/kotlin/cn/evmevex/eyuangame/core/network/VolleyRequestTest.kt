/*
 * Checks that request and reply problems reach the caller as failure codes, and that an image
 * download reports success only after the file exists. serving binds a JDK HttpServer on
 * hostPort() so SDK requests reach it, answers every request with the same body, and stops the
 * server in a finally block even when the block throws.
 */
package cn.evmevex.eyuangame.core.network

import cn.evmevex.eyuangame.core.internal.DownloadCallback
import cn.evmevex.support.encryption.Md5Utils
import cn.evmevex.support.volley.source.VolleyError
import com.example.game.DeviceApplication
import com.example.game.Host
import com.example.game.answer
import com.example.game.hostPort
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class VolleyRequestTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A plain server in place of the SDK's, on the port that the game's settings name: every request gets [reply]. */
    private fun serving(reply: String, block: () -> Unit) {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", hostPort()), 0)
        server.createContext("/") { ex ->
            ex.sendResponseHeaders(200, reply.length.toLong())
            ex.responseBody.use { it.write(reply.toByteArray()) }
        }
        server.start()
        try {
            block()
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun requestsAndRepliesThatCannotBeReadReachTheCallerAsFailures() {
        // 没有 login_type 就没有 route_path
        assertEquals(400, answer { SdkRequest.instance.login(app, JSONObject(), it) }.code)
        // 答复缺 code
        serving("""{"msg":"ok"}""") {
            // The server answers 200, but the body has no code field, so the callback receives -1.
            assertEquals(-1, answer { SdkRequest.instance.activate(app, it) }.code)
        }
    }

    @Test
    fun aDownloadIsReportedOnlyOnceItsFileIsSaved() = serving("image") {
        // nanoTime makes the URL new on each run, so a file cached under the MD5 of an earlier URL
        // cannot satisfy the check.
        val url = "http://127.0.0.1:${hostPort()}/icon/" + System.nanoTime()
        var saved: Long? = null
        VolleyRequest.downloadImageFile(app, url, object : DownloadCallback {
            override fun onSuccess(result: String) {
                // The size is read inside onSuccess, so a non-null value proves the file was
                // already written when success was reported.
                saved = File(app.getExternalFilesDir("cache"), Md5Utils.encodeByMD5(url)).length()
            }
            override fun onErrorResponse(error: VolleyError) {}
        })
        Host.waitFor("download") { saved != null }
        // 5 bytes, the length of the reply "image".
        assertEquals(5L, saved)
    }
}
