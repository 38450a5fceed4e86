/*
 * Holds GPU rendering settings as one immutable value; with no arguments, preset is "ULTRA
 * VULKAN".
 */
package com.example.presentation.sensihub

/**
 * Every property is a val, so changes need copy(), which yields a new instance.
 */
internal data class GpuState(
    val driver: Int = 1,
    val renderer: String = "skiavk",
    val latchUnsignaled: Boolean = true,
    val noBackpressure: Boolean = true,
    val gpuComposition: Boolean = true,
    val msaa: Boolean = false,
    val tripleBuffer: Boolean = true,
    val preset: String = "ULTRA VULKAN"
)
