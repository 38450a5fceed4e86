/*
 * Orders notifications newest first by passing createdAt to compareValues in swapped order, so
 * createdAt 9 sorts before 5.
 */
package com.example.data.repositories

import com.example.data.models.AppNotificationDto
import kotlin.comparisons.compareValues

internal class NotificationCreatedAtDescending : Comparator<AppNotificationDto> {
    override fun compare(a: AppNotificationDto, b: AppNotificationDto): Int =
        compareValues(b.createdAt, a.createdAt)
}
