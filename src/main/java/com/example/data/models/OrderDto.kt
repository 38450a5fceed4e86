package com.example.data.models

/**
 * A shop order; quantity, delivery details and location come from the order form, the rest is
 * filled in when the order is placed.
 */
data class OrderDto(
    val orderId: String = "",
    val userId: String = "",
    val userDisplayName: String = "",
    val productId: String = "",
    val productName: String = "",
    val totalPrice: Double = 0.0,
    val quantity: Int = 1,
    val customerName: String = "",
    val phone: String = "",
    val altPhone: String = "",
    val address: String = "",
    val district: String = "",
    val note: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val locationAccuracy: Float = 0f,
    val status: String = "pending",
    val createdAt: Long = System.currentTimeMillis()
)
