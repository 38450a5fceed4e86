/*
 * Applies the selected performance mode through OptimizationActions, shows its output lines and
 * clears busy. Only a successful apply stores the mode under perf_mode in PremiumToolsStore, and a
 * short Toast reports the outcome either way.
 */
package com.example.presentation.sensihub

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.core.system.PremiumToolsStore

internal class PerformanceModeTask(
    private val context: Context,
    private val selected: MutableState<String>,
    private val lines: MutableState<List<String>>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun run() {
        val r = OptimizationActions.applyPerformanceMode(context, selected.value)
        lines.value = r.lines
        busy.value = false
        // On a failed apply the store is not written, so no mode is recorded for that attempt.
        if (r.ok) {
            PremiumToolsStore.putString("perf_mode", selected.value)
        }
        Toast.makeText(
            context,
            if (r.ok) "Optimization applied successfully." else "Not supported / Shizuku permission required.",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
