/*
 * Writes JSON as UTF-8 bytes to the Uri's output stream and closes it, and a null stream writes
 * nothing.
 */
package com.example.presentation.admin

import android.content.Context
import android.net.Uri

internal fun writeJsonToUri(context: Context, uri: Uri, json: String) {
    context.contentResolver.openOutputStream(uri)?.use { out ->
        out.write(json.toByteArray(Charsets.UTF_8))
    }
}
