package com.example.data.models

/**
 * Registro de cada uso de un código promocional.
 */
data class PromoUsageDto(
    val code: String = "",
    val userId: String = "",
    val userEmail: String = "",
    val planId: String = "",
    val planName: String = "",
    val originalPrice: Double = 0.0,
    val discount: Double = 0.0,
    val finalPrice: Double = 0.0,
    val usedAt: Long = System.currentTimeMillis()
)
