/*
 * Flattens a snapshot of members, each holding rewards, into one list sorted newest first across
 * all members. It sends that list on every change and skips entries that fail to convert.
 */
package com.example.data.repositories

import com.example.data.models.ReferralRewardDto

/** Aplatit les rewards de tous les membres, triés du plus récent au plus ancien. */
class AllRewardsListener(
    private val scope: kotlinx.coroutines.channels.ProducerScope<List<ReferralRewardDto>>
) : com.google.firebase.database.ValueEventListener {
    override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
        val rewards = snapshot.children.flatMap { memberSnap ->
            memberSnap.children.mapNotNull { snap ->
                runCatching { snap.getValue(ReferralRewardDto::class.java) }.getOrNull()
            }
        }.sortedWith(AllRewardsCreatedAtDescending())
        scope.trySend(rewards)
    }

    /**
     * On cancellation an empty list is sent and the channel stays open.
     */
    override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
        scope.trySend(emptyList())
    }
}
