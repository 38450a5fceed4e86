/*
 * Turns a two-level snapshot, with promo ids holding usage entries, into a map from each promo id
 * to its usages ordered newest first. It sends the whole map into the producer channel on every
 * change.
 */
package com.example.data.repositories

import com.example.data.models.PromoUsageDto

/** Regroupe les utilisations par promo, triées de la plus récente à la plus ancienne. */
class AllPromoUsagesListener(
    private val scope: kotlinx.coroutines.channels.ProducerScope<Map<String, List<PromoUsageDto>>>
) : com.google.firebase.database.ValueEventListener {

    override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
        val byPromo = mutableMapOf<String, List<PromoUsageDto>>()
        snapshot.children.forEach { promoSnap ->
            val promoId = promoSnap.key.orEmpty()
            byPromo[promoId] = promoSnap.children.mapNotNull { usageSnap ->
                runCatching { usageSnap.getValue(PromoUsageDto::class.java) }.getOrNull()
            }.sortedWith(UsedAtDescending())
        }
        scope.trySend(byPromo)
    }

    override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
        // A cancelled listen emits an empty map, so collectors get no error and the channel stays
        // open.
        scope.trySend(emptyMap())
    }
}
