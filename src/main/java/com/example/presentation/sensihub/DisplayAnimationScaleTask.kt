/*
 * Applies an animation scale through OptimizationActions, publishes the returned per-setting
 * results, and then clears the busy flag.
 */
package com.example.presentation.sensihub

import androidx.compose.runtime.MutableState
import com.example.core.system.ShizukuManager

internal class DisplayAnimationScaleTask(
    private val scale: String,
    private val results: MutableState<List<ShizukuManager.ApplyResult>>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun run() {
        val list = OptimizationActions.applyAnimationScale(scale)
        results.value = list
        busy.value = false
    }
}
