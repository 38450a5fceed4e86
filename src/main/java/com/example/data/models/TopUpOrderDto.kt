/*
 * Holds one top-up order as a plain data class in which every field has a default, so it can be
 * built with no arguments; the price and ids are kept as strings.
 */
package com.example.data.models

/**
 * Unless given, an order starts with status "pending", createdAt set to the clock at construction,
 * reviewedAt 0 and an empty reviewedBy.
 */
data class TopUpOrderDto(
    val orderId: String = "",
    val userId: String = "",
    val userName: String = "",
    val userPhone: String = "",
    val packageId: String = "",
    val packageName: String = "",
    val price: String = "",
    val playerId: String = "",
    val serverId: String = "",
    val method: String = "",
    val transactionId: String = "",
    val status: String = "pending",
    val rejectionReason: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val reviewedAt: Long = 0L,
    val reviewedBy: String = ""
)
