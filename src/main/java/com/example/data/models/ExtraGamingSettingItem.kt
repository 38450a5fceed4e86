/*
 * Describes one extra gaming setting: its titles, control type, numeric range and step, unit and
 * default.
 */
package com.example.data.models

/**
 * Unless overridden, values run from 0 to 100 "%" in steps of 1, with the default kept as the
 * string "85".
 */
data class ExtraGamingSettingItem(
    val id: String,
    val title: String,
    val bengaliTitle: String,
    val controlType: SettingControlType,
    val min: Float = 0f,
    val max: Float = 100f,
    val step: Float = 1f,
    val unit: String = "%",
    val defaultVal: String = "85",
    val description: String = ""
)
