/*
 * Payment method record whose defaults allow building it with no arguments.
 */
package com.example.data.models

data class PaymentMethodDto(
    val id: String = "",
    val name: String = "",
    val number: String = "",
    val instructions: String = "",
    val enabled: Boolean = true,
    val sortOrder: Int = 0
)
