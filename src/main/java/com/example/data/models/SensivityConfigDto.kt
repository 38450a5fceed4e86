/*
 * Describes one sensitivity config that is linked by ID to a company and a model, with its tuning
 * values kept as string key-value pairs in settings.
 */
package com.example.data.models

data class SensivityConfigDto(
    val configId: String = "",
    val companyId: String = "",
    val modelId: String = "",
    val name: String = "Premium Smooth",
    val description: String = "Optimized for maximum headshot precision and low input latency.",
    val active: Boolean = true,
    val isDefault: Boolean = true,
    val settings: Map<String, String> = emptyMap()
)
