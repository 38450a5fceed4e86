/*
 * Describes one user's order of a plan, with promo code, final price, status and timestamps.
 */
package com.example.data.models

import androidx.annotation.Keep

@Keep
data class PlanOrderDto(
    val orderId: String = "",
    val userId: String = "",
    val userName: String = "",
    val userEmail: String = "",
    val planId: String = "",
    val planName: String = "",
    val promoCode: String = "",
    val status: String = "pending",
    val message: String = "",
    val finalPrice: Double = 0.0,
    val expiresAt: Long = 0L,
    val createdAt: Long = System.currentTimeMillis(),
    val processedAt: Long = 0L
)
