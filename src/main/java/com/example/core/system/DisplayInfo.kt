/*
 * Immutable record of screen size, density, current refresh rate and supported rates.
 */
package com.example.core.system

data class DisplayInfo(
    val width: Int,
    val height: Int,
    val densityDpi: Int,
    val refreshRate: Float,
    val supportedRates: List<Float>
)
