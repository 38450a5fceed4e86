/*
 * Converts each direct child of the snapshot to a reward and skips ones that fail to convert. It
 * sorts them newest first and sends the list on every change, and a cancelled listen sends an
 * empty list instead.
 */
package com.example.data.repositories

import com.example.data.models.ReferralRewardDto

/** Émet les rewards triés du plus récent au plus ancien. */
class MyRewardsListener(
    private val scope: kotlinx.coroutines.channels.ProducerScope<List<ReferralRewardDto>>
) : com.google.firebase.database.ValueEventListener {

    override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
        val rewards = snapshot.children.mapNotNull { snap ->
            runCatching { snap.getValue(ReferralRewardDto::class.java) }.getOrNull()
        }.sortedWith(MyRewardsCreatedAtDescending())
        scope.trySend(rewards)
    }

    override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
        scope.trySend(emptyList())
    }
}
