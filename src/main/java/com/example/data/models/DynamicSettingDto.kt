package com.example.data.models

/**
 * Dynamic setting field.
 *
 * Every field has a default value, so a no-arg constructor is available.
 */
data class DynamicSettingDto(
    /** Identifier of the setting. */
    val settingId: String = "",

    /** Name of the setting. */
    val name: String = "",

    /** Type of the setting. */
    val type: String = "NUMBER",

    /** Human-readable description of the setting. */
    val description: String = "",

    /** Default value as a string. */
    val defaultValue: String = "",

    /** Minimum value as a string. */
    val minValue: String = "",

    /** Maximum value as a string. */
    val maxValue: String = "",

    /** Display unit suffix. */
    val unit: String = "",

    /** Selectable options. */
    val options: List<String> = emptyList(),

    /** Whether this field is active. */
    val active: Boolean = true,

    /** Display order among dynamic fields. */
    val sortOrder: Int = 0
)
