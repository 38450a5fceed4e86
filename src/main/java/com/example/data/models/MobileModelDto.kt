/*
 * Holds one model entry, tied to a company by companyId, with every field defaulted.
 */
package com.example.data.models

/**
 * The default timestamps read the clock separately and may differ slightly.
 */
data class MobileModelDto(
    val modelId: String = "",
    val companyId: String = "",
    val modelName: String = "",
    val active: Boolean = true,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
