/*
 * Turns sensor callbacks into Compose state. Each reading overwrites the shared rot and ori
 * buffers and then the azimuth. Accuracy callbacks set the low-accuracy flag.
 */
package com.example.presentation.islamic

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/** Updates the compass azimuth from rotation-vector readings and flags low accuracy. */
class QiblaSensorListener(
    private val rot: FloatArray,
    private val ori: FloatArray,
    private val azimuth: MutableFloatState,
    private val accuracyLow: MutableState<Boolean>
) : SensorEventListener {
    override fun onSensorChanged(e: SensorEvent) {
        // Treats values as a rotation vector and writes the matrix into rot, which is reused
        // across events rather than allocated each time.
        SensorManager.getRotationMatrixFromVector(rot, e.values)
        SensorManager.getOrientation(rot, ori)
        // ori[0] is azimuth in radians, in -π..π; adding 360 and taking mod 360 gives 0..360, so
        // -90° becomes 270°.
        azimuth.floatValue = ((Math.toDegrees(ori[0].toDouble()) + 360) % 360).toFloat()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Statuses at or below LOW, including unreliable, count as low.
        accuracyLow.value = accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW
    }
}
