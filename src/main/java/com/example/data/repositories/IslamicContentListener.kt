/*
 * Feeds content lists into a flow channel: snapshot children are decoded, ordered and sent; a
 * cancelled query sends an empty list.
 */
package com.example.data.repositories

import com.example.data.models.IslamicContentDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

internal class IslamicContentListener(
    private val scope: ProducerScope<List<IslamicContentDto>>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Children that fail to deserialize are skipped
        val items = snapshot.children.mapNotNull {
            runCatching { it.getValue(IslamicContentDto::class.java) }.getOrNull()
        }.sortedBy { it.sortOrder }
        // The list sent is ascending and stable: sortOrder values 3, 1, 2 go out as 1, 2, 3, and
        // ties keep snapshot order.
        scope.trySend(items)
    }
    override fun onCancelled(error: DatabaseError) { scope.trySend(emptyList()) }
}
