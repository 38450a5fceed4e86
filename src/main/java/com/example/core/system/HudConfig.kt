/*
 * Immutable display settings for a metrics overlay: opacity, per-metric visibility flags and two
 * colors.
 */
package com.example.core.system

/**
 * Colors are kept as unparsed hex strings, and opacity is not range-checked here.
 */
data class HudConfig(
    val opacity: Float = 0.9f,
    val showFps: Boolean = true,
    val showCpu: Boolean = true,
    val showRam: Boolean = true,
    val showTemp: Boolean = true,
    val showBattery: Boolean = true,
    val showNet: Boolean = false,
    val textColorHex: String = "#FFFFFF",
    val accentHex: String = "#00E5FF"
)
