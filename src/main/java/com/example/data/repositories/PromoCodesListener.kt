/*
 * Sends every promo code under a snapshot into a producer channel, newest createdAt first. A
 * cancelled read sends an empty list.
 */
package com.example.data.repositories

import com.example.data.models.PromoCodeDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

internal class PromoCodesListener(
    private val scope: ProducerScope<List<PromoCodeDto>>
) : ValueEventListener {
    override fun onDataChange(s: DataSnapshot) {
        // Children that fail to map are dropped one by one instead of discarding the whole list.
        val list = s.children.mapNotNull { runCatching { it.getValue(PromoCodeDto::class.java) }.getOrNull() }
        scope.trySend(list.sortedByDescending { it.createdAt })
    }

    override fun onCancelled(error: DatabaseError) {
        scope.trySend(emptyList())
    }
}
