/*
 * Describes one display banner; sortOrder defaults to zero and createdAt to construction time.
 */
package com.example.data.models

data class BannerDto(
    val bannerId: String = "",
    val imageUrl: String = "",
    val title: String = "",
    val subtitle: String = "",
    val link: String = "",
    val active: Boolean = true,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
