/*
 * Holds one reply in a support ticket's thread; unset fields default to a user-sent reply
 * timestamped at creation.
 */
package com.example.data.models

data class TicketReplyDto(
    val from: String = "user",
    val name: String = "",
    val text: String = "",
    val attachmentUrl: String = "",
    val at: Long = System.currentTimeMillis()
)
