/*
 * Groups a message text, code, ticket ID and setup ID, each defaulting to empty.
 */
package com.example.data.models

import androidx.annotation.Keep

@Keep
data class MessageDto(
    val message: String = "",
    val code: String = "",
    val ticketId: String = "",
    val setupId: String = ""
)
