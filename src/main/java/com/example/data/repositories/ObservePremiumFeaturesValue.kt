/*
 * Feeds a producer coroutine with the PremiumFeaturesDto stored at a database reference. It
 * re-emits on every change and falls back when the read yields nothing usable.
 */
package com.example.data.repositories

import com.example.data.models.PremiumFeaturesDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<PremiumFeaturesDto?>.observePremiumFeaturesValue(
    ref: DatabaseReference,
    fallback: PremiumFeaturesDto?
) {
    val listener = object : ValueEventListener {
        override fun onDataChange(s: DataSnapshot) {
            // A missing node or a snapshot that fails to map both become fallback, so collectors
            // see no exception. trySend never suspends inside this callback.
            trySend(runCatching { s.getValue(PremiumFeaturesDto::class.java) }.getOrNull() ?: fallback)
        }

        override fun onCancelled(error: DatabaseError) {
            trySend(fallback)
        }
    }
    ref.addValueEventListener(listener)
    // Keeps the producer alive until its channel closes, then detaches the listener so later
    // callbacks stop.
    awaitClose { ref.removeEventListener(listener) }
}
