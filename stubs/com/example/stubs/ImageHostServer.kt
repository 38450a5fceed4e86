// Stand-in for the image host that ImgBbUploader talks to: a small HTTP server on 127.0.0.1 that
// takes an upload (form field "image", base64) at /1/upload, stores it in memory and serves the
// bytes back at the URL it returns (/i/<id>).
package com.example.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class ImageHostServer : AutoCloseable {
    private val images = ConcurrentHashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val uploadUrl: String get() = "$baseUrl/1/upload"

    init {
        server.createContext("/1/upload") { ex -> ex.use { upload(it) } }
        server.createContext("/i/") { ex ->
            ex.use {
                val bytes = images[it.requestURI.path.removePrefix("/i/")]
                if (bytes == null) reply(it, 404, "Not found".toByteArray(), "text/plain")
                else reply(it, 200, bytes, "application/octet-stream")
            }
        }
        server.start()
    }

    private fun upload(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return error(ex, 405, "Method not allowed")
        val form = ex.requestBody.readBytes().decodeToString().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // Only the image field is read and any key is ignored, whereas the real ImgBB API refuses
        // an upload without a valid key.
        val image = form["image"].orEmpty()
        if (image.isBlank()) return error(ex, 400, "Empty upload source.")
        val bytes = runCatching { Base64.getDecoder().decode(image) }.getOrNull()
            ?: return error(ex, 400, "Invalid image source.")
        val id = UUID.randomUUID().toString().take(8)
        images[id] = bytes
        // The reply carries only id, url and size under data, fewer fields than the real API
        // returns.
        val data = JSONObject().put("id", id).put("url", "$baseUrl/i/$id").put("size", bytes.size)
        reply(ex, 200, JSONObject().put("data", data).put("success", true).put("status", 200).toString().toByteArray(), "application/json")
    }

    private fun error(ex: HttpExchange, code: Int, message: String) {
        val body = JSONObject().put("status_code", code).put("error", JSONObject().put("message", message)).put("success", false)
        reply(ex, code, body.toString().toByteArray(), "application/json")
    }

    private fun reply(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }

    override fun close() = server.stop(0)
}
