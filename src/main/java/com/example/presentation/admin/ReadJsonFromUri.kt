/*
 * Reads all content behind a Uri as UTF-8 text and closes the reader afterwards. It returns null
 * when the content resolver gives no stream.
 */
package com.example.presentation.admin

import android.content.Context
import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader

internal fun readJsonFromUri(context: Context, uri: Uri): String? {
    return context.contentResolver.openInputStream(uri)?.let { ins ->
        BufferedReader(InputStreamReader(ins, Charsets.UTF_8)).use { reader ->
            reader.readText()
        }
    }
}
