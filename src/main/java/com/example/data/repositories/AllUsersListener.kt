/*
 * Converts every Realtime Database snapshot into a user list, sorted newest first by createdAt,
 * and offers it to a producer scope; a cancelled read sends an empty list.
 */
package com.example.data.repositories

import com.example.data.models.UserDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

internal class AllUsersListener(
    private val scope: ProducerScope<List<UserDto>>,
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Children that fail to deserialize are skipped
        val users = snapshot.children.mapNotNull {
            try {
                it.getValue(UserDto::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // trySend never suspends; if the channel refuses, this list is lost.
        scope.trySend(users.sortedByDescending { it.createdAt })
    }

    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
