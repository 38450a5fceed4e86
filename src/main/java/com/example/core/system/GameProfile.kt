/*
 * Immutable per-app settings record tying launch toggles and named profile references to a package
 * name.
 */
package com.example.core.system

/**
 * createdAt reads the clock only when the argument is omitted, so copy() keeps the original time.
 */
data class GameProfile(
    val id: String,
    val name: String,
    val packageName: String,
    val appLabel: String,
    val refreshRate: Int = 0,
    val boostOnLaunch: Boolean = true,
    val hudOnLaunch: Boolean = false,
    val cursorOnLaunch: Boolean = false,
    val cursorPreset: String = "",
    val dndSuggest: Boolean = false,
    val sensitivityProfile: String = "",
    val touchProfile: String = "",
    val performanceProfile: String = "",
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
