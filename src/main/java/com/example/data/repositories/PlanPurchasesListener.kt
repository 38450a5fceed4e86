/*
 * Reads each child as a plan purchase and drops those that fail to convert or are null. It sorts
 * the rest newest first and sends the list to the producer, and cancellation sends an empty list,
 * leaving the channel open.
 */
package com.example.data.repositories

import com.example.data.models.PlanPurchaseDto

/** Émet les ventes triées de la plus récente à la plus ancienne. */
class PlanPurchasesListener(
    private val scope: kotlinx.coroutines.channels.ProducerScope<List<PlanPurchaseDto>>
) : com.google.firebase.database.ValueEventListener {
    override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
        val list = snapshot.children.mapNotNull { snap ->
            runCatching { snap.getValue(PlanPurchaseDto::class.java) }.getOrNull()
        }.sortedWith(PlanPurchaseCreatedAtDescending())
        scope.trySend(list)
    }

    override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
        scope.trySend(emptyList())
    }
}
