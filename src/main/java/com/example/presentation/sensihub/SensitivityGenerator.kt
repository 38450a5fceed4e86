/*
 * Derives six in-game sensitivity values from device traits. generate() adjusts a base score by
 * refresh rate, RAM, screen size, DPI, touch sampling and preference, then rounds and clamps it
 * into the General value. Each scope value is derived from General, and the results are returned
 * in labels order.
 */
package com.example.presentation.sensihub

import kotlin.math.roundToInt

/**
 * Auto VIP Sensitivity generator.
 */
object SensitivityGenerator {

    data class Input(
        val refreshRate: Int,        // Hz, e.g. 60/90/120
        val ramGb: Double,           // GB
        val dpi: Int,
        val screenInches: Double,
        val touchSamplingHz: Int,
        val preference: String       // FAST | SMOOTH, anything else is neutral
    )

    /**
     * Index i of generate()'s result belongs to labels[i].
     */
    val labels = listOf("General", "Red Dot", "2X Scope", "4X Scope", "Sniper Scope", "Free Look")

    /**
     * For example, 120 Hz, 6 GB, 440 dpi, 6.7 in, 240 Hz touch and FAST give 95, then +3, -3 and
     * +6 for 101, which is clamped to 100, followed by 97, 94, 89, 55 and 85.
     */
    fun generate(input: Input): IntArray {
        // Base score from refresh rate
        var base = 88.0 + when {
            input.refreshRate >= 120 -> 7.0
            input.refreshRate >= 90 -> 4.0
            else -> 0.0
        }
        // RAM tier
        if (input.ramGb in 0.1..3.9) base -= 4.0
        // Screen size
        if (input.screenInches >= 6.6) base += 3.0 else if (input.screenInches in 0.1..6.0) base -= 2.0
        // DPI
        if (input.dpi >= 480) base -= 3.0 else if (input.dpi in 1..379) base += 3.0
        // Touch sampling rate
        if (input.touchSamplingHz >= 240) base -= 3.0

        // Tuning preference
        base += when (input.preference) {
            "FAST" -> 6.0
            "SMOOTH" -> -8.0
            else -> 0.0
        }

        fun clamp(v: Int) = v.coerceIn(40, 100)
        val general = clamp(base.roundToInt())
        val redDot = (general - 3).coerceIn(30, 100)
        val x2 = (general - 6).coerceIn(30, 100)
        val x4 = (general - 11).coerceIn(25, 100)
        val sniper = (general * 0.55).roundToInt().coerceIn(15, 100)
        val freeLook = (general - 15).coerceIn(20, 100)
        return intArrayOf(general, redDot, x2, x4, sniper, freeLook)
    }
}
