/*
 * Holds summary data for one surah, with its ayah count.
 */
package com.example.data.repositories

data class Surah(
    val number: Int,
    val arabicName: String,
    val englishName: String,
    val meaning: String,
    val banglaName: String,
    val type: String,
    val ayahCount: Int,
)
