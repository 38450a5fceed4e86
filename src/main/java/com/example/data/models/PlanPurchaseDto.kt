/*
 * One plan purchase, holding user and plan details, original, discount and final prices, and an
 * expiry time.
 */
package com.example.data.models

/**
 * The class does not derive finalPrice or expiresAt; createdAt defaults to construction time.
 */
data class PlanPurchaseDto(
    val purchaseId: String = "",
    val userId: String = "",
    val userName: String = "",
    val userEmail: String = "",
    val planId: String = "",
    val planName: String = "",
    val durationDays: Int = 0,
    val originalPrice: Double = 0.0,
    val discount: Double = 0.0,
    val finalPrice: Double = 0.0,
    val promoCode: String = "",
    val discountSource: String = "",
    val expiresAt: Long = 0L,
    val createdAt: Long = System.currentTimeMillis()
)
