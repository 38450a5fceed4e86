package com.example.data.network

import android.content.Context
import android.net.Uri
import android.util.Base64
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Uploads a picked image to the image host and returns its hosted URL.
 * The upload endpoint and API key are settings (SharedPreferences "image_host": "upload_url",
 * "api_key").
 */
object ImgBbUploader {

    private const val DEFAULT_UPLOAD_URL = "https://api.imgbb.com/1/upload"

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    suspend fun upload(context: Context, uri: Uri): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val prefs = context.getSharedPreferences("image_host", Context.MODE_PRIVATE)
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: error("Cannot read the image")
            val url = prefs.getString("upload_url", null).orEmpty().ifBlank { DEFAULT_UPLOAD_URL }
                .toHttpUrl().newBuilder()
                .addQueryParameter("key", prefs.getString("api_key", "").orEmpty())
                .build()
            val body = FormBody.Builder()
                .add("image", Base64.encodeToString(bytes, Base64.NO_WRAP))
                .build()
            client.newCall(Request.Builder().url(url).post(body).build()).execute().use { resp ->
                val json = runCatching { JSONObject(resp.body?.string().orEmpty()) }.getOrNull()
                val hosted = json?.optJSONObject("data")?.optString("url").orEmpty()
                if (!resp.isSuccessful || hosted.isBlank()) {
                    error(json?.optJSONObject("error")?.optString("message")?.ifBlank { null } ?: "HTTP ${resp.code}")
                }
                hosted
            }
        }
    }
}
