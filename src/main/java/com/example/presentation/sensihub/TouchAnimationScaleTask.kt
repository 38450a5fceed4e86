/*
 * Applies an animation scale and returns the results, leaving every state update to the caller.
 */
package com.example.presentation.sensihub

import com.example.core.system.ShizukuManager

internal class TouchAnimationScaleTask(private val scale: String) {
    suspend fun run(): List<ShizukuManager.ApplyResult> {
        return OptimizationActions.applyAnimationScale(scale)
    }
}
