/*
 * Checks that ImgBbUploader sends a picked file to the upload URL stored in the "image_host"
 * preferences and returns a URL that serves the same bytes. It also checks that a Uri pointing at
 * a missing file produces a failed Result instead of an exception. ImageHostServer runs only
 * inside the use block, so it is closed even when an assertion fails.
 */
package com.example.data.network

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.example.stubs.ImageHostServer
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImgBbUploaderTest {
    @Test
    fun uploadReturnsAUrlThatServesTheBytes() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        ImageHostServer().use { host ->
            context.getSharedPreferences("image_host", Context.MODE_PRIVATE).edit()
                .putString("upload_url", host.uploadUrl).apply()
            val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
            val file = File(context.cacheDir, "picked.png").apply { writeBytes(bytes) }

            // getOrThrow makes any upload failure fail the test, carrying its cause.
            val url = ImgBbUploader.upload(context, Uri.fromFile(file)).getOrThrow()
            assertTrue(url.startsWith(host.baseUrl))
            // Downloading the returned URL must give back exactly the bytes that were written to
            // the file.
            assertArrayEquals(bytes, URL(url).readBytes())

            val missing = ImgBbUploader.upload(context, Uri.fromFile(File(context.cacheDir, "gone.png")))
            // The file was never created, so the upload has to end in a failed Result.
            assertTrue(missing.isFailure)
        }
    }
}
