package com.example.data.models

/**
 * Per-feature premium flags.
 *
 * `freeTools` lists tool ids such as "device" or "display".
 */
data class PremiumFeaturesDto(
    val freeForAll: Boolean = false,
    val autoSensitivity: Boolean = true,
    val shizuku: Boolean = true,
    val cursor: Boolean = true,
    val monitor: Boolean = true,
    val booster: Boolean = true,
    val gpuTweaker: Boolean = true,
    val gameProfiles: Boolean = true,
    val network: Boolean = true,
    val deviceInfo: Boolean = true,
    val mobileSettings: Boolean = true,
    val logs: Boolean = true,
    val quranFree: Boolean = true,
    val touch: Boolean = true,
    val display: Boolean = true,
    val performance: Boolean = true,
    val cache: Boolean = true,
    val generator: Boolean = true,
    val freeTools: List<String> = listOf("device", "shizuku", "generator", "network", "logs", "display", "auto"),
    val hubNotice: String = "",
    val updatedAt: Long = System.currentTimeMillis()
)
