/*
 * Converts each child of a snapshot to the given type and drops entries that throw or yield null.
 * It sends the list in snapshot order, without sorting.
 */
package com.example.data.repositories

class ListValueListener<T : Any>(
    private val scope: kotlinx.coroutines.channels.ProducerScope<List<T>>,
    private val type: Class<T>
) : com.google.firebase.database.ValueEventListener {
    override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
        val list = snapshot.children.mapNotNull { snap ->
            runCatching { snap.getValue(type) }.getOrNull()
        }
        scope.trySend(list)
    }

    /**
     * Cancellation sends an empty list.
     */
    override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
        scope.trySend(emptyList())
    }
}
