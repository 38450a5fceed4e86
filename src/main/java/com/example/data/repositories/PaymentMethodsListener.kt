/*
 * Turns each value event on the payment methods node into a list of PaymentMethodDto, ordered by
 * ascending sortOrder, and sends it to a coroutine producer. Children that throw during mapping
 * are skipped, so one bad entry does not fail the whole list.
 */
package com.example.data.repositories

import com.example.data.models.PaymentMethodDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class PaymentMethodsListener(
    private val scope: ProducerScope<List<PaymentMethodDto>>,
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        scope.trySend(
            snapshot.children
                .mapNotNull {
                    try {
                        it.getValue(PaymentMethodDto::class.java)
                    } catch (_: Exception) {
                        null
                    }
                }
                .sortedWith(PaymentMethodSortOrderComparator()),
        )
    }

    /**
     * Cancellation sends an empty list instead of closing the producer, so collectors see no
     * methods.
     */
    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
