/*
 * Offers each Realtime Database snapshot, read as one UserDto, to a producer scope; a cancelled
 * read sends null, as does an absent value.
 */
package com.example.data.repositories

import com.example.data.models.UserDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

internal class CurrentUserProfileListener(
    private val scope: ProducerScope<UserDto?>,
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Deserialization exceptions are not caught here.
        scope.trySend(snapshot.getValue(UserDto::class.java))
    }

    override fun onCancelled(error: DatabaseError) {
        scope.trySend(null)
    }
}
