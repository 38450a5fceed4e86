/*
 * Holds one notice entry; createdAt defaults to the construction time in epoch milliseconds.
 */
package com.example.data.models

data class NoticeItemDto(
    val noticeId: String = "",
    val text: String = "",
    val active: Boolean = true,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
