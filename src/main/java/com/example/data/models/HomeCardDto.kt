package com.example.data.models

/**
 * Home screen card.
 *
 * Every field has a default value, so a no-arg constructor is available.
 */
data class HomeCardDto(
    /** Identifier of the card. */
    val key: String = "",

    /** Display title shown on the card. */
    val title: String = "",

    /** Body text shown on the card. */
    val description: String = "",

    /** Whether this card is visible. */
    val visible: Boolean = true,

    /** Display order. */
    val sortOrder: Int = 0,

    /** Optional badge text. */
    val badge: String = ""
)
