/*
 * Plan record holding price, duration in days and features, every field defaulted.
 */
package com.example.data.models

/**
 * createdAt defaults to epoch milliseconds read at construction.
 */
data class PlanDto(
    val planId: String = "",
    val name: String = "",
    val durationDays: Int = 30,
    val price: Double = 0.0,
    val description: String = "",
    val features: List<String> = emptyList(),
    val active: Boolean = true,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
