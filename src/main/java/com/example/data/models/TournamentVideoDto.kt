/*
 * Describes one tournament video entry, and every field has a default, so a bare constructor call
 * yields an active entry with a preset title, link and description.
 */
package com.example.data.models

/**
 * The default youtubeId matches the id inside the default videoUrl, sortOrder defaults to 1, and
 * createdAt defaults to construction time.
 */
data class TournamentVideoDto(
    val videoId: String = "",
    val title: String = "Free Fire Pro Sensitivity & Headshot Gameplay",
    val videoUrl: String = "https://www.youtube.com/watch?v=dQw4w9WgXcQ",
    val youtubeId: String = "dQw4w9WgXcQ",
    val thumbnailUrl: String = "",
    val description: String = "Watch top tournament highlights, sensitivity tutorial, and one-tap tips.",
    val sortOrder: Int = 1,
    val active: Boolean = true,
    val createdAt: Long = System.currentTimeMillis()
)
