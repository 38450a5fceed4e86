package com.example.data.models

/**
 * A support ticket submitted by a user, with an optional attachment URL
 * and a reply thread.
 */
data class SupportTicketDto(
    val ticketId: String = "",
    val userId: String = "",
    val userName: String = "",
    val userEmail: String = "",
    val subject: String = "",
    val message: String = "",
    val attachmentUrl: String = "",
    val status: String = "open",
    val replies: Map<String, TicketReplyDto> = emptyMap(),
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
