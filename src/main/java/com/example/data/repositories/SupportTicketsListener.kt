/*
 * Pushes support-ticket lists into a flow channel: snapshot children are decoded, ordered by
 * descending updatedAt and sent; a cancelled query sends an empty list.
 */
package com.example.data.repositories

import com.example.data.models.SupportTicketDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

internal class SupportTicketsListener(
    private val scope: ProducerScope<List<SupportTicketDto>>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Children that fail to deserialize are skipped
        val list = snapshot.children.mapNotNull {
            runCatching { it.getValue(SupportTicketDto::class.java) }.getOrNull()
        }.sortedByDescending { it.updatedAt }
        // Example: updatedAt values 100, 300, 200 are sent as 300, 200, 100; ties keep snapshot
        // order.
        scope.trySend(list)
    }
    override fun onCancelled(error: DatabaseError) { scope.trySend(emptyList()) }
}
