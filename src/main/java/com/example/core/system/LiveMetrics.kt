/*
 * Immutable snapshot of device readings; every field defaults to zero or false except
 * cpuIsEstimate, which defaults to true.
 */
package com.example.core.system

/**
 * As a data class, two snapshots holding equal readings compare equal.
 */
data class LiveMetrics(
    val fps: Int = 0,
    val cpuPercent: Int = 0,
    val cpuIsEstimate: Boolean = true,
    val ramPercent: Int = 0,
    val ramUsedGb: Double = 0.0,
    val ramTotalGb: Double = 0.0,
    val batteryPercent: Int = 0,
    val tempC: Float = 0f,
    val isCharging: Boolean = false,
    val downKbps: Long = 0,
    val upKbps: Long = 0
)
