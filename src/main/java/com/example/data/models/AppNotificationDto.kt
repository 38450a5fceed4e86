/*
 * All fields have defaults, giving a no-arg constructor; type defaults to "System" and createdAt
 * to construction-time epoch milliseconds.
 */
package com.example.data.models

data class AppNotificationDto(
    val notificationId: String = "",
    val title: String = "",
    val body: String = "",
    val type: String = "System",
    val targetUserId: String = "",
    val link: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
