/*
 * Turns each database value event into a list of payments, newest first, and sends it to a
 * coroutine producer. Children that throw while mapping to PaymentDto are dropped. A cancelled
 * listener sends an empty list rather than closing the channel.
 */
package com.example.data.repositories

import com.example.data.models.PaymentDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class AllPaymentsListener(
    private val scope: ProducerScope<List<PaymentDto>>,
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // trySend never suspends, so the database callback is not blocked; if the channel cannot
        // take the list, that emission is lost.
        scope.trySend(
            snapshot.children
                .mapNotNull {
                    try {
                        it.getValue(PaymentDto::class.java)
                    } catch (_: Exception) {
                        null
                    }
                }
                .sortedWith(AllPaymentsCreatedAtComparator()),
        )
    }

    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
