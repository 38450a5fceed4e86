package com.example.core.system

/** A saved set of in-game sensitivity values, kept by PremiumToolsStore. */
data class SensitivityProfile(
    val name: String,
    val game: String = "Free Fire",
    val general: Int,
    val redDot: Int,
    val scope2x: Int,
    val scope4x: Int,
    val sniper: Int,
    val freeLook: Int,
    val dpi: Int,
    val createdAt: Long = System.currentTimeMillis()
)
