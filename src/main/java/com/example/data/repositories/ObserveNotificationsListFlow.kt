/*
 * Feeds the notification lists from a database query into the producer channel while the listener
 * stays attached.
 */
package com.example.data.repositories

import com.example.data.models.AppNotificationDto
import com.google.firebase.database.Query
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<List<AppNotificationDto>>.listenForNotifications(query: Query) {
    val listener = ObserveNotificationsListener(this)
    query.addValueEventListener(listener)
    // Suspends until the channel closes, then detaches the listener so no further updates are
    // delivered.
    awaitClose(NotificationsListenerRemover(query, listener))
}
