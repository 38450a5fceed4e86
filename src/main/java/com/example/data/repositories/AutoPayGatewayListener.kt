/*
 * Sends the auto-pay gateway settings to a coroutine producer, one AutoPayGatewayDto for each
 * change. A missing node, a mapping failure or a cancelled listener each send a
 * default-constructed AutoPayGatewayDto, so collectors never receive null.
 */
package com.example.data.repositories

import com.example.data.models.AutoPayGatewayDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class AutoPayGatewayListener(
    private val scope: ProducerScope<AutoPayGatewayDto>,
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        scope.trySend(
            try {
                // getValue yields null when the node holds no data, so the elvis fallback keeps
                // the emitted value non-null.
                snapshot.getValue(AutoPayGatewayDto::class.java) ?: AutoPayGatewayDto()
            } catch (_: Exception) {
                AutoPayGatewayDto()
            },
        )
    }

    override fun onCancelled(error: DatabaseError) {
        scope.trySend(AutoPayGatewayDto())
    }
}
