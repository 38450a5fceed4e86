/*
 * Holds one price quote as plain values, each defaulting to zero or an empty string.
 */
package com.example.data.models

import androidx.annotation.Keep

@Keep
data class QuoteDto(
    val originalPrice: Double = 0.0,
    val discount: Double = 0.0,
    val finalPrice: Double = 0.0,
    val source: String = "",
    val promoCode: String = "",
    val message: String = ""
)
