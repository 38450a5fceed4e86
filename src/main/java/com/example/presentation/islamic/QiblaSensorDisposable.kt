/*
 * Cleanup handle that unregisters the Qibla sensor listener from its SensorManager when the effect
 * is disposed.
 */
package com.example.presentation.islamic

import android.hardware.SensorManager
import androidx.compose.runtime.DisposableEffectResult

class QiblaSensorDisposable(
    private val sensorManager: SensorManager,
    private val listener: QiblaSensorListener
) : DisposableEffectResult {
    override fun dispose() =
        sensorManager.unregisterListener(listener)
}
