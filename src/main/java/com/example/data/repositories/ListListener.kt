package com.example.data.repositories

import kotlinx.coroutines.channels.awaitClose

/**
 * Collapses the Firebase list-listener SDK ceremony into one place:
 * open a queried list, map each snapshot child to [T] (tolerating undecodable
 * rows by skipping them), optionally post-sort, and stream the result.
 *
 * awaitClose removes the listener once the flow is closed.
 */
internal suspend inline fun <reified T : Any> kotlinx.coroutines.channels.ProducerScope<List<T>>.listenForList(
    query: com.google.firebase.database.Query,
    crossinline sort: (List<T>) -> List<T> = { it }
) {
    val listener = object : com.google.firebase.database.ValueEventListener {
        override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
            // trySend does not suspend; if the buffer is full or the channel is closed, this
            // snapshot is dropped.
            trySend(
                sort(snapshot.children.mapNotNull {
                // A child that fails to decode becomes null and is skipped, rather than failing
                // the whole snapshot.
                runCatching { it.getValue(T::class.java) }.getOrNull()
            })
            )
        }

        override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
            trySend(emptyList())
        }
    }
    query.addValueEventListener(listener)
    // Suspends until the flow closes, then detaches this same listener instance.
    awaitClose { query.removeEventListener(listener) }
}
