package com.example.data.models

/**
 * Support contact metadata provided to the client application.
 */
data class SupportDto(
    val telegram: String = "https://t.me/acme_support",
    val whatsapp: String = "+10000000000",
    val email: String = "",
    val youtube: String = "",
    val message: String = "Contact Acme official support 24/7 for payment, sensitivity setup, or top-up issues."
)
