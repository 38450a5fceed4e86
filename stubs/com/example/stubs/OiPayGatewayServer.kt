// Stand-in for the OI PAY payment gateway's HTTP API (a billing service, not rebuilt): a plain
// server on 127.0.0.1 answering POST {apiBaseUrl}/create and {apiBaseUrl}/verify the way OiPayApi
// calls them. It keeps the checkouts it creates but takes no payment, so verify answers PENDING
// for a known transaction and FAILED for an unknown one, never COMPLETED. Point the gateway's
// apiBaseUrl setting at apiBaseUrl; close() stops the server.
package com.example.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class OiPayGatewayServer : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val checkouts = ConcurrentHashMap<String, JSONObject>()
    private val origin get() = "http://127.0.0.1:${server.address.port}"

    val apiBaseUrl: String get() = "$origin/api/payment"

    init {
        server.createContext("/api/payment/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val request = runCatching { JSONObject(exchange.requestBody.readBytes().decodeToString()) }
            .getOrElse { JSONObject() }
        val keysGiven = listOf("API-KEY", "SECRET-KEY", "BRAND-KEY")
            .all { !exchange.requestHeaders.getFirst(it).isNullOrBlank() }
        val path = exchange.requestURI.path
        val (code, reply) = when {
            exchange.requestMethod != "POST" -> 405 to failure("Method not allowed")
            !keysGiven -> 401 to failure("Invalid API credentials")
            path.endsWith("/create") -> 200 to create(request)
            path.endsWith("/verify") -> 200 to verify(request.optString("transaction_id").trim())
            else -> 404 to failure("Not found")
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun failure(message: String) = JSONObject().put("status", false).put("message", message)

    private fun create(request: JSONObject): JSONObject {
        val amount = request.optString("amount").toDoubleOrNull()
        if (amount == null || amount <= 0) return failure("Invalid amount")
        val transactionId = "OP" + UUID.randomUUID().toString().replace("-", "").take(10).uppercase()
        checkouts[transactionId] = JSONObject()
            .put("amount", request.optString("amount"))
            .put("cus_email", request.optString("cus_email"))
            .put("metadata", request.optJSONObject("metadata") ?: JSONObject())
        return JSONObject().put("status", true).put("transaction_id", transactionId)
            .put("payment_url", "$origin/checkout/$transactionId")
    }

    private fun verify(transactionId: String): JSONObject {
        val checkout = checkouts[transactionId] ?: return JSONObject().put("status", "FAILED")
            .put("transaction_id", transactionId).put("message", "Transaction not found")
        return JSONObject().put("status", "PENDING").put("transaction_id", transactionId)
            .put("amount", checkout.getString("amount")).put("cus_email", checkout.getString("cus_email"))
            .put("metadata", checkout.getJSONObject("metadata")).put("payment_method", "")
            .put("message", "Payment not completed")
    }

    override fun close() = server.stop(0)
}
