/*
 * Applies the named touch profile through OptimizationActions and returns the per-setting results
 * without touching any UI state.
 */
package com.example.presentation.sensihub

import com.example.core.system.ShizukuManager

internal class TouchProfileTask(private val profile: String) {
    suspend fun run(): List<ShizukuManager.ApplyResult> {
        return OptimizationActions.applyTouchProfile(profile)
    }
}
