/*
 * Emits only the newest payment whose userId matches, or null when there is none. On each change
 * it maps every child, drops the ones that fail to read, filters by user, sorts by createdAt
 * descending and takes the first.
 */
package com.example.data.repositories

import com.example.data.models.PaymentDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class UserLatestPaymentListener(
    private val scope: ProducerScope<PaymentDto?>,
    private val userId: String,
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Filtering runs on the client after the data arrives; for example, this user's payments
        // with createdAt 100 and 300 yield the one at 300.
        scope.trySend(
            snapshot.children
                .mapNotNull {
                    try {
                        it.getValue(PaymentDto::class.java)
                    } catch (_: Exception) {
                        null
                    }
                }
                .filter { it.userId == userId }
                .sortedWith(LatestPaymentCreatedAtComparator())
                .firstOrNull(),
        )
    }

    override fun onCancelled(error: DatabaseError) {
        // Cancellation sends null, which collectors cannot tell apart from a user with no
        // payments.
        scope.trySend(null)
    }
}
