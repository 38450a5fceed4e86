package com.example.data.models

/**
 * A zikir image shown in the zikir gallery, ordered by sortOrder.
 */
data class ZikirImageDto(
    val zikirId: String = "",
    val imageUrl: String = "",
    val caption: String = "",
    val active: Boolean = true,
    val sortOrder: Int = 0
)
