/*
 * Holds the numeric recommendations that calculateOptimalSensitivity derives from display density,
 * refresh rate and width, plus three fixed text labels.
 */
package com.example.core.settings

data class AutoSensitivityProfile(
    val general: Int,
    val redDot: Int,
    val scope2x: Int,
    val scope4x: Int,
    val sniper: Int,
    val freeLook: Int,
    val fireButtonSize: Int,
    val recommendedDpi: Int,
    val pointerSpeedLabel: String,
    val touchResponseLabel: String,
    val animationScaleLabel: String
)
