/*
 * Adapts value events on one support-ticket node into nullable ticket emissions on the given
 * producer channel.
 */
package com.example.data.repositories

import com.example.data.models.SupportTicketDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

internal class TicketListener(
    private val scope: ProducerScope<SupportTicketDto?>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Missing, undecodable and cancelled reads all send null, so collectors cannot tell them
        // apart.
        val ticket = runCatching { snapshot.getValue(SupportTicketDto::class.java) }.getOrNull()
        scope.trySend(ticket)
    }

    override fun onCancelled(error: DatabaseError) {
        scope.trySend(null)
    }
}
