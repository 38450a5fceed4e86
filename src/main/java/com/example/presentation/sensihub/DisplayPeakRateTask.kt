/*
 * Writes the same rate to both peak_refresh_rate and min_refresh_rate in the system settings
 * table, each through putVerified, then publishes both results and clears busy.
 */
package com.example.presentation.sensihub

import androidx.compose.runtime.MutableState
import com.example.core.system.ShizukuManager

internal class DisplayPeakRateTask(
    private val hz: Float,
    private val results: MutableState<List<ShizukuManager.ApplyResult>>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun run() {
        // hz.toString() gives Kotlin float text, so 120f is written as "120.0".
        val peak = ShizukuManager.putVerified("system", "peak_refresh_rate", hz.toString())
        val min = ShizukuManager.putVerified("system", "min_refresh_rate", hz.toString())
        results.value = listOf(peak, min)
        busy.value = false
    }
}
