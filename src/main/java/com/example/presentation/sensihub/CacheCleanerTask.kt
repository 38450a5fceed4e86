/*
 * Clears one package's game cache through ShizukuManager, then clears the busy flag and reports
 * the outcome in Compose state and in a long Toast.
 */
package com.example.presentation.sensihub

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.core.system.ShizukuManager

internal class CacheCleanerTask(
    private val pkg: String,
    private val context: Context,
    private val busy: MutableState<String?>,
    private val resultText: MutableState<Pair<Boolean, String>?>,
) {
    suspend fun run() {
        val r = ShizukuManager.clearGameCache(pkg)
        busy.value = null
        // The freed size is added only when freedKb is positive, converted to MB with one decimal;
        // for example, 2048 KB becomes 2.0, and a failure shows a prefixed message.
        resultText.value = r.success to (if (r.success) r.message + (if (r.freedKb > 0) " (${"%.1f".format(r.freedKb / 1024.0)} MB মুক্ত)" else "") else "ব্যর্থ: ${r.message}")
        Toast.makeText(
            context,
            if (r.success) "Cache cleanup completed." else r.message,
            Toast.LENGTH_LONG,
        ).show()
    }
}
