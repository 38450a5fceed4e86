/*
 * Streams every support ticket from a Firebase query into a producer channel, re-emitting the full
 * decoded list on each change until the producer closes and awaitClose unregisters the listener.
 */
package com.example.data.repositories

import com.example.data.models.SupportTicketDto
import kotlinx.coroutines.channels.awaitClose

/**
 * Listen loop for the whole-support-tickets read: same snapshot mapping,
 * sorted newest-first by updatedAt.
 */
internal suspend fun kotlinx.coroutines.channels.ProducerScope<List<SupportTicketDto>>.listenAllTickets(
    query: com.google.firebase.database.Query
) {
    val listener = object : com.google.firebase.database.ValueEventListener {
        override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
            // trySend does not suspend, so if the channel refuses the list, that update is lost
            // rather than blocking the Firebase callback.
            trySend(
                snapshot.children.mapNotNull {
                        runCatching { it.getValue(SupportTicketDto::class.java) }.getOrNull()
                    }
                    .sortedByDescending { it.updatedAt }
            )
        }

        override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
            trySend(emptyList())
        }
    }
    query.addValueEventListener(listener)
    awaitClose { query.removeEventListener(listener) }
}
