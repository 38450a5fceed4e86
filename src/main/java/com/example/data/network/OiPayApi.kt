/*
 * Wraps a payment gateway's JSON HTTP API: it creates hosted checkout sessions, verifies
 * transactions by id, and builds or parses related URLs. createPayment and verify switch to the IO
 * dispatcher, wrap errors in Result, and both go through call. call posts JSON with the gateway's
 * three keys as headers on one shared OkHttpClient. In the usual flow, createPayment returns a
 * payment URL whose return links carry the reference, extractTransactionId pulls an id from the
 * redirect URL, and verify checks that id.
 */
package com.example.data.network

import android.net.Uri
import com.example.data.models.AutoPayGatewayDto
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * OI PAY checkout + verify.
 * Base: https://pay.oipay.top/api/payment/{create|verify}
 * Headers: API-KEY · SECRET-KEY · BRAND-KEY
 */
object OiPayApi {

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    private val JSON = "application/json".toMediaType()

    /** success_url / cancel_url এর return page */
    const val RETURN_URL = "https://app-return.example/oipay/return"

    /**
     * Whitespace-only keys count as missing, since each is checked with isNotBlank.
     */
    fun isApiConfigured(gw: AutoPayGatewayDto): Boolean =
        gw.apiKey.isNotBlank() && gw.secretKey.isNotBlank() && gw.brandKey.isNotBlank()

    private fun base(gw: AutoPayGatewayDto): String {
        // Trailing slashes are stripped so the joined path has a single slash, e.g. "x/api/" plus
        // "create" gives "x/api/create".
        val b = gw.apiBaseUrl.ifBlank { "https://pay.oipay.top/api/payment" }
        return b.trimEnd('/')
    }

    /**
     * Blocks on execute(), so it must run off the main thread. Network exceptions propagate to the
     * callers' runCatching.
     */
    private fun call(gw: AutoPayGatewayDto, path: String, body: JSONObject): JSONObject {
        val req = Request.Builder()
            .url("${base(gw)}/$path")
            .addHeader("API-KEY", gw.apiKey.trim())
            .addHeader("SECRET-KEY", gw.secretKey.trim())
            .addHeader("BRAND-KEY", gw.brandKey.trim())
            .addHeader("Accept", "application/json")
            .post(body.toString().toRequestBody(JSON))
            .build()
        client.newCall(req).execute().use { resp ->
            val text = resp.body?.string() ?: ""
            return try {
                JSONObject(text)
            } catch (_: Exception) {
                // A non-JSON reply becomes a failure-shaped object, so callers always get JSON.
                // Its message is the first 200 characters of the body, or "HTTP <code>" when the
                // body is blank. The HTTP status is not checked otherwise.
                JSONObject().put("status", false).put("message", text.take(200).ifBlank { "HTTP ${resp.code}" })
            }
        }
    }

    /**
     * POST /create body
     */
    suspend fun createPayment(
        gw: AutoPayGatewayDto,
        name: String,
        email: String,
        amount: Double,
        reference: String,
        userId: String
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val meta = JSONObject().apply {
                put("reference", reference)
                put("user_id", userId)
            }
            val body = JSONObject().apply {
                put("", name.ifBlank { "Gamer" })
                put("cus_email", email.ifBlank { "" })
                // The amount is truncated, not rounded: 99.9 is sent as "99".
                put("amount", amount.toInt().toString())
                put("success_url", "${RETURN_URL}?ref=$reference")
                put("cancel_url", "${RETURN_URL}?ref=$reference&cancel=1")
                put("meta_data", meta)
                // The same meta object is sent under both key spellings.
                put("metadata", meta)
            }
            val json = call(gw, "create", body)
            val status = json.opt("status")
            // Only boolean true or the strings "true" and "success" count as success.
            val ok = status == true || status == "true" || status == "success"
            val paymentUrl = json.optString("payment_url")
            // A success status without an http-prefixed payment_url still fails, using the server
            // message or a fallback text.
            if (!ok || !paymentUrl.startsWith("http")) {
                throw Exception(json.optString("message").ifBlank { "OI PAY checkout \u09a4\u09c8\u09b0\u09bf \u0995\u09b0\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf" })
            }
            paymentUrl
        }
    }

    data class VerifyResult(
        val status: String,
        val amount: Double,
        val transactionId: String,
        val reference: String,
        val method: String,
        val email: String,
        val message: String
    )

    suspend fun verify(gw: AutoPayGatewayDto, transactionId: String): Result<VerifyResult> =
        withContext(Dispatchers.IO) {
            runCatching {
                val body = JSONObject().put("transaction_id", transactionId.trim())
                val json = call(gw, "verify", body)
                // "metadata" is preferred over "meta_data". It may be an object or a JSON string,
                // and an unparsable string yields an empty reference.
                val meta = json.opt("metadata") ?: json.opt("meta_data")
                val metaObj = when (meta) {
                    is JSONObject -> meta
                    is String -> runCatching { JSONObject(meta) }.getOrNull()
                    else -> null
                }
                // optString gives "" for missing fields. Commas are stripped from amount, so
                // "1,250.00" becomes 1250.0, and an unparsable amount becomes 0.0.
                VerifyResult(
                    status = json.optString("status").uppercase(),
                    amount = json.optString("amount").replace(",", "").toDoubleOrNull() ?: 0.0,
                    transactionId = json.optString("transaction_id").ifBlank { transactionId.trim() },
                    reference = metaObj?.optString("reference") ?: "",
                    method = json.optString("payment_method"),
                    email = json.optString("cus_email"),
                    message = json.optString("message")
                )
            }
        }

    /** Web checkout URL */
    fun easyCheckoutUrl(gw: AutoPayGatewayDto, amount: Double): String {
        // A blank base URL, or one containing the storefront placeholder host, is replaced with
        // the gateway's default site.
        val base = gw.baseUrl
            .let { if (it.isBlank() || it.contains("storefront.example")) "https://oipay.top/" else it }
            .trimEnd('/')
        return "$base/easy/?brandkey=${Uri.encode(gw.brandKey)}&amount=${amount.toInt()}"
    }

    /** URL query থেকে transaction id বের করা */
    fun extractTransactionId(url: String): String? {
        // Any parse failure returns null instead of throwing.
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
        val candidates = listOf(
            "transactionId", "transaction_id", "", "trxid", "",
            "", "tran_id", "", "payment_id"
        )
        // Keys are tried in list order and the first non-blank value wins. runCatching covers URIs
        // that cannot answer query lookups.
        for (k in candidates) {
            val v = runCatching { uri.getQueryParameter(k) }.getOrNull()
            if (!v.isNullOrBlank()) return v
        }
        return null
    }
}
