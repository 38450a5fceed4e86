/*
 * Streams ReferralSettingsDto values from a database reference into a producer coroutine. It emits
 * fallback whenever the data is absent, unreadable or the listener is cancelled.
 */
package com.example.data.repositories

import com.example.data.models.ReferralSettingsDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<ReferralSettingsDto?>.observeReferralSettingsValue(
    ref: DatabaseReference,
    fallback: ReferralSettingsDto?
) {
    val listener = object : ValueEventListener {
        override fun onDataChange(s: DataSnapshot) {
            // A null or failed getValue both resolve to fallback, so a malformed node yields the
            // fallback rather than ending the stream.
            trySend(runCatching { s.getValue(ReferralSettingsDto::class.java) }.getOrNull() ?: fallback)
        }

        override fun onCancelled(error: DatabaseError) {
            trySend(fallback)
        }
    }
    ref.addValueEventListener(listener)
    // Suspends until the channel closes, then removes the listener so the reference stops calling
    // back.
    awaitClose { ref.removeEventListener(listener) }
}
