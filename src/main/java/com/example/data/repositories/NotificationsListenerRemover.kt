/*
 * Wraps removing a notifications listener from its query as a no-argument function, usable as an
 * awaitClose callback.
 */
package com.example.data.repositories

import com.google.firebase.database.Query

internal class NotificationsListenerRemover(
    private val query: Query,
    private val listener: ObserveNotificationsListener
) : () -> Unit {
    override fun invoke() {
        query.removeEventListener(listener)
    }
}
