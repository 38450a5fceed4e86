package com.example.data.models

/**
 * A wallet payment: a manual or gateway top-up that waits for admin review. Every field has a
 * default, so a no-argument constructor exists; createdAt takes the clock time when built.
 */
data class PaymentDto(
    val id: String = "",
    val userId: String = "",
    val userName: String = "",
    val userPhone: String = "",
    val method: String = "",
    val transactionId: String = "",
    val amount: String = "",
    val amountNum: Double = 0.0,
    val status: String = "pending",
    val note: String = "",
    val adminNote: String = "",
    val autoReference: String = "",
    val verifiedVia: String = "",
    val rejectionReason: String = "",
    val reviewedBy: String = "",
    val reviewedAt: Long = 0L,
    val createdAt: Long = System.currentTimeMillis()
)
