package com.example.data.models

/**
 * Pricing settings.
 */
data class PricingDto(
    val sensitivityPrice: Double = 350.0,
    val updatedAt: Long = System.currentTimeMillis()
)
