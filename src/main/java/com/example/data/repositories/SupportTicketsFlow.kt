/*
 * Exposes a database query as a cold flow of support-ticket lists, one emission per data change.
 */
package com.example.data.repositories

import com.example.data.models.SupportTicketDto
import com.google.firebase.database.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal fun supportTicketsFlow(query: Query): Flow<List<SupportTicketDto>> {
    return callbackFlow {
        val listener = SupportTicketsListener(this)
        query.addValueEventListener(listener)
        // Listener stays registered only while collection is active.
        awaitClose { query.removeEventListener(listener) }
    }
}
