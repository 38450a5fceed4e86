/*
 * Reads every setup history record in the snapshot and keeps only those whose userId matches the
 * one given at construction. It offers them to the producer scope with the newest createdAt first,
 * and offers an empty list on cancellation.
 */
package com.example.data.repositories

import com.example.data.models.SetupHistoryDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class UserSetupHistoryListener(
    private val scope: ProducerScope<List<SetupHistoryDto>>,
    private val userId: String
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val history = snapshot.children.mapNotNull { 
            // Records that cannot be converted are skipped.
            try { it.getValue(SetupHistoryDto::class.java) } catch (e: Exception) { null } 
        }
        val sortedFiltered = history.filter { it.userId == userId }.sortedByDescending { it.createdAt }
        scope.trySend(sortedFiltered)
    }
    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
