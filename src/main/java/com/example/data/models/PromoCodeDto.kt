package com.example.data.models

/**
 * Código promocional.
 */
data class PromoCodeDto(
    val code: String = "",
    val promoterName: String = "",
    val promoterContact: String = "",
    val discountType: String = "percent",
    val discountValue: Double = 10.0,
    val maxDiscount: Double = 0.0,
    val minPurchase: Double = 0.0,
    val maxUses: Int = 0,
    val perUserLimit: Int = 1,
    val validFrom: Long = 0L,
    val expiresAt: Long = 0L,
    val applicablePlanIds: List<String> = emptyList(),
    val active: Boolean = true,
    val note: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
