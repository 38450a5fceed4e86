/*
 * Holds one battery reading: charge, charging state, temperature, voltage, health and technology.
 */
package com.example.core.system

data class BatteryInfo(
    val levelPercent: Int,
    val isCharging: Boolean,
    val temperatureC: Float,
    val voltageMv: Int,
    val health: String,
    val technology: String
)
