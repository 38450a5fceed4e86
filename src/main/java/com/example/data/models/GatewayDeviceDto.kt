/*
 * Holds one gateway device's reported state: name, SIM info, battery, charging, app version and
 * activity counters, each with a default value.
 */
package com.example.data.models

import androidx.annotation.Keep

@Keep
data class GatewayDeviceDto(
    val deviceId: String = "",
    val deviceName: String = "",
    val simInfo: String = "",
    val battery: Int = 0,
    val charging: Boolean = false,
    val appVersion: String = "",
    val lastSeen: Long = 0L,
    val lastSmsAt: Long = 0L,
    val processedToday: Int = 0
)
