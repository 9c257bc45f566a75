// Stand-in for the SDK's account and payment server (a game's server): every route of SdkRequest on 127.0.0.1, state in memory.
package sdkserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import org.json.JSONObject

class SdkServer {
    private class Account(val uid: String) {
        var uname: String? = null
        var pwd: String? = null
        var area = ""
        var phone = ""
    }

    private class Order(val uid: String, val productId: String, val amount: Int) {
        var delivered = false
    }

    private val random = SecureRandom()
    private val accounts = HashMap<String, Account>()   // uid
    private val names = HashMap<String, Account>()      // uname
    private val thirds = HashMap<String, Account>()     // "login_type:id"
    private val captchas = HashMap<String, Pair<String, String>>() // phone -> (area, code)
    private val resetPwds = HashMap<String, String>()   // uname -> new password
    private val orders = HashMap<String, Order>()
    private val requests = HashMap<String, JSONObject>() // route -> last body
    private val config = SdkServer::class.java.getResource("/sdkserver/activate.json")!!.readText()
    private val pages = mapOf("privacy" to "隐私政策", "notice" to "公告", "gift" to "礼包中心",
        "gm" to "GM工具", "charge" to "充值中心", "invite" to "邀请好友")

    private lateinit var server: HttpServer
    private lateinit var executor: ExecutorService
    lateinit var baseUrl: String
        private set

    fun start(port: Int = 0): SdkServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newCachedThreadPool()
        server.executor = executor
        server.createContext("/") { handle(it) }
        server.start()
        baseUrl = "http://127.0.0.1:${server.address.port}/"
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdown()
    }

    /** 测试用：最近一次发给该手机的验证码 */
    @Synchronized
    fun lastCaptcha(phone: String): String? = captchas[phone]?.second

    /** 测试用：该接口最近一次收到的请求体 */
    @Synchronized
    fun lastRequest(route: String): JSONObject? = requests[route]

    /** 测试用：找回密码时重置出的新密码 */
    @Synchronized
    fun lastResetPassword(uname: String): String? = resetPwds[uname]

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val res = when {
            ex.requestMethod == "POST" -> "application/json; charset=utf-8" to answer(String(ex.requestBody.readBytes(), Charsets.UTF_8))
            path.startsWith("/page/") -> pages[path.removePrefix("/page/")]?.let { "text/html; charset=utf-8" to page(it) }
            path.startsWith("/icon/") -> "image/png" to icon(path.removePrefix("/icon/"))
            else -> null
        }
        if (res == null) {
            ex.sendResponseHeaders(404, -1)
        } else {
            ex.responseHeaders.add("Content-Type", res.first)
            ex.sendResponseHeaders(200, res.second.size.toLong())
            ex.responseBody.write(res.second)
        }
        ex.close()
    }

    // 解密请求，按 route_path 处理，加密返回；拒绝时 code 0
    private fun answer(text: String): ByteArray {
        val reply = JSONObject()
        var data = JSONObject()
        try {
            val frame = JSONObject(text)
            val ts = frame.getString("ts")
            val body = JSONObject(String(cipher(Cipher.DECRYPT_MODE, ts).doFinal(Base64.getMimeDecoder().decode(frame.getString("p"))), Charsets.UTF_8))
            val result = synchronized(this) { route(body) }
            reply.put("code", 1).put("msg", result.first)
            data = result.second
        } catch (e: Exception) {
            reply.put("code", 0).put("msg", e.message ?: e.toString())
        }
        val t = md5(UUID.randomUUID().toString())
        val p = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, t).doFinal(data.toString().toByteArray(Charsets.UTF_8)))
        return reply.put("data", JSONObject().put("ts", t).put("p", p)).toString().toByteArray(Charsets.UTF_8)
    }

    private fun route(body: JSONObject): Pair<String, JSONObject> {
        fun s(key: String) = body.optString(key)
        fun account() = accounts[s("uid")] ?: error("用户不存在")
        val route = s("route_path")
        requests[route] = body
        return when (route) {
            "activate" -> {
                check(s("device_id").isNotEmpty()) { "缺少设备ID" }
                "激活成功" to JSONObject(config.replace("{base}", baseUrl))
            }
            "member_register" -> {
                val a = newAccount { bindName(it, s("uname"), s("pwd")) }
                "注册成功" to loginData(a, true)
            }
            "member_login" -> {
                val a = names[s("uname")] ?: error("用户不存在")
                check(a.pwd == s("pwd")) { "密码错误" }
                "登录成功" to loginData(a, false)
            }
            "third_plat_login" -> {
                val type = body.optInt("login_type", -1)
                val id = when (type) {
                    0 -> s("device_id")
                    1, 3 -> s("third_plat_id").also { check(s("third_plat_token").isNotEmpty()) { "第三方登录凭证为空" } }
                    else -> error("不支持的登录方式")
                }
                check(id.isNotEmpty()) { "缺少登录标识" }
                val old = thirds["$type:$id"]
                val a = old ?: newAccount { thirds["$type:$id"] = it }
                "登录成功" to loginData(a, old == null)
            }
            "bind_member_user" -> {
                val a = account()
                check(a.uname == null) { "该账号已绑定" }
                bindName(a, s("uname"), s("pwd"))
                "绑定账号成功" to JSONObject()
            }
            "phone_captcha" -> {
                val code = "%06d".format(random.nextInt(1_000_000))
                captchas[s("phone_number")] = s("area_code") to code
                // The code is only printed and kept for lastCaptcha; unlike a real server, no text
                // message is sent.
                println("[sdkserver] captcha for ${s("area_code")} ${s("phone_number")}: $code")
                "验证码已发送" to JSONObject()
            }
            "bind_phone" -> {
                val a = account()
                val sent = captchas[s("phone_number")]
                check(sent != null && sent.second == s("sms_code")) { "验证码错误" }
                captchas.remove(s("phone_number"))
                a.area = sent.first
                a.phone = s("phone_number")
                "绑定手机成功" to JSONObject()
            }
            "forgot_pwd" -> {
                val a = names[s("uname")] ?: error("用户不存在")
                check(a.phone.isNotEmpty() && a.phone == s("phone_number") && a.area == s("area_code")) { "手机号与账号绑定的不一致" }
                val pwd = md5(UUID.randomUUID().toString()).substring(0, 8)
                a.pwd = pwd
                resetPwds[s("uname")] = pwd
                // The new password is only printed and kept for lastResetPassword; no text message
                // goes out, though the reply still reports one.
                println("[sdkserver] new password for ${s("uname")}: $pwd")
                "密码已重置，新密码已通过短信发送至绑定手机" to JSONObject()
            }
            "modify_pwd" -> {
                val a = account()
                check(a.pwd == s("pwd")) { "原密码错误" }
                a.pwd = s("new_pwd")
                "密码修改成功" to JSONObject()
            }
            "iap_init" -> {
                val a = account()
                val orderId = "%d%04d".format(System.currentTimeMillis(), orders.size + 1)
                orders[orderId] = Order(a.uid, s("product_id"), body.optInt("amount"))
                "下单成功" to JSONObject().put("order_id", orderId)
            }
            "iap_notify" -> {
                val orderId = s("order_id")
                val order = orders[orderId] ?: error("订单不存在")
                check(!order.delivered) { "订单已发货" }
                val purchase = JSONObject(s("iap_notify_data"))
                check(purchase.optString("productId").ifEmpty { purchase.optString("sku") } == order.productId) { "商品与订单不符" }
                val owner = purchase.optString("obfuscatedAccountId")
                check(owner.isEmpty() || owner == orderId) { "购买凭证与订单不符" }
                order.delivered = true
                println("[sdkserver] delivered order $orderId: ${order.productId} x ${order.amount} to ${order.uid}")
                "发货成功" to JSONObject().put("order_id", orderId)
            }
            else -> error("未知接口：$route")
        }
    }

    private fun newAccount(init: (Account) -> Unit) = Account("${10001 + accounts.size}").also { init(it); accounts[it.uid] = it }

    private fun bindName(a: Account, uname: String, pwd: String) {
        check(uname !in names) { "用户名已被注册" }
        a.uname = uname
        a.pwd = pwd
        names[uname] = a
    }

    private fun loginData(a: Account, created: Boolean) = JSONObject()
        .put("uid", a.uid)
        .put("token", md5(a.uid + UUID.randomUUID()))
        .put("is_reg_user", if (created) 1 else 0)
        .put("has_bind_account", if (a.pwd != null) 1 else 0)
        .put("phone_num", a.phone)

    private fun page(title: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1></body></html>"
            .toByteArray(Charsets.UTF_8)

    // 纯色图标，颜色由名字算出
    private fun icon(name: String): ByteArray {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        img.setRGB(0, 0, 64, 64, IntArray(64 * 64) { name.hashCode() }, 0, 64)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    // key = md5(ts + 倒序ts) 的第 8..24 位，AES-128/ECB/PKCS5
    private fun cipher(mode: Int, ts: String) = Cipher.getInstance("AES/ECB/PKCS5Padding").apply {
        init(mode, SecretKeySpec(md5(ts + ts.reversed()).substring(8, 24).toByteArray(Charsets.UTF_8), "AES"))
    }
}
