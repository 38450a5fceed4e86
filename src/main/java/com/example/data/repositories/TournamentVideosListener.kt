/*
 * Reads each child of the snapshot as a tournament video, orders the results by ascending
 * sortOrder and offers the list to the producer scope. If the listener is cancelled, it offers an
 * empty list.
 */
package com.example.data.repositories

import com.example.data.models.TournamentVideoDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class TournamentVideosListener(
    private val scope: ProducerScope<List<TournamentVideoDto>>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val videos = snapshot.children.mapNotNull { 
            // Children that cannot be converted are left out instead of failing the update.
            try { it.getValue(TournamentVideoDto::class.java) } catch (e: Exception) { null } 
        }
        val sortedVideos = videos.sortedBy { it.sortOrder }
        scope.trySend(sortedVideos)
    }
    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
