/*
 * Converts each database snapshot of log entries into a list with the largest timestamp first and
 * offers it to the producer scope. If the listener is cancelled, it offers an empty list.
 */
package com.example.data.repositories

import com.example.data.models.AdminLogDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class AdminLogsListener(
    private val scope: ProducerScope<List<AdminLogDto>>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val logs = snapshot.children.mapNotNull { 
            // A child that fails to convert is skipped rather than failing the whole update.
            try { it.getValue(AdminLogDto::class.java) } catch (e: Exception) { null } 
        }
        val sortedLogs = logs.sortedByDescending { it.timestamp }
        scope.trySend(sortedLogs)
    }
    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
