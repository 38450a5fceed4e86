/*
 * Converts each snapshot into a newest-first notification list and offers it to the producer
 * channel; a cancelled query sends an empty list rather than an error.
 */
package com.example.data.repositories

import com.example.data.models.AppNotificationDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

internal class ObserveNotificationsListener(
    private val scope: ProducerScope<List<AppNotificationDto>>
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // Children that fail to deserialize are skipped; newest first.
        val list = snapshot.children.mapNotNull {
            runCatching { it.getValue(AppNotificationDto::class.java) }.getOrNull()
        }.sortedWith(NotificationCreatedAtDescending())
        // trySend never suspends; if the channel is closed or full, this list is silently dropped.
        scope.trySend(list)
    }

    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
