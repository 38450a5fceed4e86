package com.example

import android.content.Context
import com.example.data.models.AppNotificationDto
import com.example.data.repositories.ContentRepository
import com.example.presentation.support.NotificationAlerts
import kotlinx.coroutines.flow.FlowCollector

/**
 * নতুন নোটিফিকেশন এলে লোকাল অ্যালার্ট দেখায় (সর্বোচ্চ ৩টি)।
 * প্রথম লোডে কিছু দেখায় না; অন্য-ইউজারের, পুরনো ও পড়া নোটিশ স্কিপ করে।
 */
internal class NotificationCollector(
    private val appContext: Context,
    private val repo: ContentRepository,
    private val uid: String,
) : FlowCollector<List<AppNotificationDto>> {
    override suspend fun emit(value: List<AppNotificationDto>) {
        val last = NotificationAlerts.lastShown(appContext)
        val read = repo.readIds(appContext)
        // A blank targetUserId counts as addressed to every user; createdAt must be strictly newer
        // than the stored baseline.
        val fresh = value.filter {
            (it.targetUserId.isBlank() || it.targetUserId == uid) &&
                it.createdAt > last && it.notificationId !in read
        }
        // A zero baseline marks the first load: existing items are never alerted, and the baseline
        // jumps to the current time.
        if (last == 0L) {
            // প্রথম লোড — কিছুই দেখাব না; শুধু "এখন থেকে" বেসলাইন সেট করব।
            NotificationAlerts.setLastShown(appContext, System.currentTimeMillis())
        } else if (fresh.isNotEmpty()) {
            // Only three alerts are shown, yet the baseline below moves past all of fresh, so any
            // beyond three are never alerted.
            fresh.take(3).forEach { NotificationAlerts.show(appContext, it) }
            NotificationAlerts.setLastShown(
                appContext,
                fresh.maxOf { it.createdAt },
            )
        }
    }
}
