/*
 * Turns a database query into a cold flow emitting one list of home cards per data change.
 */
package com.example.data.repositories

import com.example.data.models.HomeCardDto
import com.google.firebase.database.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal fun homeCardsFlow(query: Query): Flow<List<HomeCardDto>> {
    return callbackFlow {
        val listener = HomeCardsListener(this)
        query.addValueEventListener(listener)
        // Suspends until collection stops, then unregisters; callbackFlow requires this.
        awaitClose { query.removeEventListener(listener) }
    }
}
