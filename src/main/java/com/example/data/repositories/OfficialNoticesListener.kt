/*
 * Reads every child of the snapshot as a notice item, orders the items by ascending sortOrder and
 * offers the list to the producer scope. If the listener is cancelled, it offers an empty list.
 */
package com.example.data.repositories

import com.example.data.models.NoticeItemDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class OfficialNoticesListener(
    private val scope: ProducerScope<List<NoticeItemDto>>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val items = snapshot.children.mapNotNull { 
            try { it.getValue(NoticeItemDto::class.java) } catch (e: Exception) { null } 
        }
        // The sort is stable, so items with equal sortOrder keep their snapshot order.
        val sortedItems = items.sortedBy { it.sortOrder }
        scope.trySend(sortedItems)
    }
    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
