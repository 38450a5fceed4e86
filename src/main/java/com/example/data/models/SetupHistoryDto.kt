package com.example.data.models

/**
 * Record of a setup a user went through.
 */
data class SetupHistoryDto(
    val setupId: String = "",
    val userId: String = "",
    val companyId: String = "",
    val companyName: String = "",
    val modelId: String = "",
    val modelName: String = "",
    val configurationId: String = "",
    val configurationName: String = "",
    val selectedSettings: Map<String, String> = emptyMap(),
    val createdAt: Long = System.currentTimeMillis(),
    val completed: Boolean = true
)
