/*
 * Bridges value-event callbacks into a flow channel, decoding every child of each snapshot into a
 * home card and pushing the resulting list; a cancelled query pushes an empty list instead.
 */
package com.example.data.repositories

import com.example.data.models.HomeCardDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

internal class HomeCardsListener(
    private val scope: ProducerScope<List<HomeCardDto>>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Children that fail to deserialize are skipped
        val items = snapshot.children.mapNotNull {
            runCatching { it.getValue(HomeCardDto::class.java) }.getOrNull()
        }
        // trySend does not block the callback thread.
        scope.trySend(items)
    }
    override fun onCancelled(error: DatabaseError) { scope.trySend(emptyList()) }
}
