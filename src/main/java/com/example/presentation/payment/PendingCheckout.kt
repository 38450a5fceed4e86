package com.example.presentation.payment

/**
 * Private to this file, so only code in this file can create or read it.
 */
private data class PendingCheckout(
    val amount: Double,
    val reference: String,
    val url: String
)
