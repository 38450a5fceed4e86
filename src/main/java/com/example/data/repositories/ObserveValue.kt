package com.example.data.repositories

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Emits the value at [ref] on every change, or [fallback] when it is missing,
 * cannot be read as [T], or the listener is cancelled.
 */
internal suspend inline fun <reified T : Any> ProducerScope<T?>.observeValue(
    ref: DatabaseReference,
    fallback: T?
) {
    val listener = object : ValueEventListener {
        override fun onDataChange(s: DataSnapshot) {
            // T must be reified so T::class.java can be passed to getValue inside the listener.
            trySend(runCatching { s.getValue(T::class.java) }.getOrNull() ?: fallback)
        }

        override fun onCancelled(error: DatabaseError) {
            trySend(fallback)
        }
    }
    ref.addValueEventListener(listener)
    // Without awaitClose the producer would return at once; on close the listener is removed.
    awaitClose { ref.removeEventListener(listener) }
}
