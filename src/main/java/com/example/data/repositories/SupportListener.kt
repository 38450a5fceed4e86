/*
 * Maps each snapshot of the support node to one SupportDto and offers it to the producer scope. A
 * default-constructed SupportDto is sent when the node holds no value or the listener is
 * cancelled.
 */
package com.example.data.repositories

import com.example.data.models.SupportDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class SupportListener(
    private val scope: ProducerScope<SupportDto>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val dto = snapshot.getValue(SupportDto::class.java) ?: SupportDto()
        scope.trySend(dto)
    }
    override fun onCancelled(error: DatabaseError) {
        scope.trySend(SupportDto())
    }
}
