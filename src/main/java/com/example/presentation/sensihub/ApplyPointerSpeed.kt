/*
 * Writes the pointer slider's value to the system pointer_speed setting through
 * ShizukuManager.putVerified and returns that single result in a list.
 */
package com.example.presentation.sensihub

import androidx.compose.runtime.MutableFloatState
import com.example.core.system.ShizukuManager
import kotlin.math.roundToInt

suspend fun applyPointerSpeed(pointer: MutableFloatState): List<ShizukuManager.ApplyResult> {
    // The value is rounded to the nearest whole number first, so 2.6 is stored as "3".
    val v = pointer.floatValue.roundToInt().toString()
    return listOf(
        ShizukuManager.putVerified("system", "pointer_speed", v),
    )
}
