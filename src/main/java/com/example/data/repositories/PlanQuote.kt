/*
 * Holds a priced plan: its original price, the discount, the final price, the source of the quote,
 * and an optional promo code and message that default to empty.
 */
package com.example.data.repositories

import com.example.data.models.PlanDto

data class PlanQuote(
    val plan: PlanDto,
    val originalPrice: Double,
    val discount: Double,
    val finalPrice: Double,
    val source: String,
    val promoCode: String = "",
    val message: String = "",
)
