/*
 * Immutable record of one numbered verse: Arabic text, pronunciation, translation.
 */
package com.example.data.repositories

data class Ayah(
    val number: Int,
    val arabic: String,
    val pronunciation: String,
    val translation: String
)
