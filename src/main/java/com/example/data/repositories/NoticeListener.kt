/*
 * Maps each snapshot of a single notice node to one NoticeDto for the producer scope. A
 * default-constructed NoticeDto is sent when the node holds no value or the listener is cancelled.
 */
package com.example.data.repositories

import com.example.data.models.NoticeDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class NoticeListener(
    private val scope: ProducerScope<NoticeDto>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val notice = snapshot.getValue(NoticeDto::class.java) ?: NoticeDto()
        scope.trySend(notice)
    }
    override fun onCancelled(error: DatabaseError) {
        scope.trySend(NoticeDto())
    }
}
