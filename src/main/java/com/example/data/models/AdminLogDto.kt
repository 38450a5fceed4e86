/*
 * All fields have defaults, giving a no-arg constructor; timestamp defaults to construction-time
 * epoch milliseconds.
 */
package com.example.data.models

data class AdminLogDto(
    val logId: String = "",
    val adminUid: String = "",
    val action: String = "",
    val targetId: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val details: String = ""
)
