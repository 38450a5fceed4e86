/*
 * Streams banner lists from a Firebase query into a producer channel: each value event decodes the
 * query's children into BannerDto, and the listener stays registered until the producer closes.
 */
package com.example.data.repositories

import com.example.data.models.BannerDto
import kotlinx.coroutines.channels.awaitClose

/** Listen loop for the banner read: same mapping, but sorted
 *  ascending by sortOrder. Cancellation → empty list. */
internal suspend fun kotlinx.coroutines.channels.ProducerScope<List<BannerDto>>.listenBanners(
    query: com.google.firebase.database.Query
) {
    val listener = object : com.google.firebase.database.ValueEventListener {
        override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
            trySend(
                snapshot.children.mapNotNull {
                        // A child whose decode throws becomes null here, and mapNotNull drops it,
                        // so one bad row is skipped instead of failing the whole update.
                        runCatching { it.getValue(BannerDto::class.java) }.getOrNull()
                    }
                    .sortedBy { it.sortOrder }
            )
        }

        override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
            trySend(emptyList())
        }
    }
    query.addValueEventListener(listener)
    awaitClose { query.removeEventListener(listener) }
}
