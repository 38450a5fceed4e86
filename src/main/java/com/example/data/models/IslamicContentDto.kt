/*
 * Holds one content entry as an immutable value whose every field has a default.
 */
package com.example.data.models

/**
 * Without arguments, text fields are empty, active is true and createdAt is the time of
 * construction.
 */
data class IslamicContentDto(
    val contentId: String = "",
    val type: String = "dua",
    val title: String = "",
    val arabic: String = "",
    val pronunciation: String = "",
    val meaning: String = "",
    val reference: String = "",
    val videoUrl: String = "",
    val thumbnailUrl: String = "",
    val category: String = "",
    val active: Boolean = true,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
