/*
 * Sets the system min_refresh_rate to 0.0 through putVerified, publishes that single result as a
 * one-item list, and clears busy.
 */
package com.example.presentation.sensihub

import androidx.compose.runtime.MutableState
import com.example.core.system.ShizukuManager

internal class DisplayZeroRateTask(
    private val results: MutableState<List<ShizukuManager.ApplyResult>>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun run() {
        val result = ShizukuManager.putVerified("system", "min_refresh_rate", "0.0")
        results.value = listOf(result)
        busy.value = false
    }
}
