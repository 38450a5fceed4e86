/*
 * Sends the payments under the listened node as a list sorted newest first on each change, and an
 * empty list if the listener is cancelled.
 */
package com.example.data.repositories

import com.example.data.models.PaymentDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class UserPaymentsListener(
    private val scope: ProducerScope<List<PaymentDto>>,
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // runCatching turns any mapping failure into null, so a malformed child is skipped instead
        // of aborting the whole emission.
        scope.trySend(
            snapshot.children
                .mapNotNull { runCatching { it.getValue(PaymentDto::class.java) }.getOrNull() }
                .sortedWith(UserPaymentsCreatedAtComparator()),
        )
    }

    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
