/*
 * Sends the prayer settings from each snapshot into the producer channel, substituting a default
 * PrayerSettingsDto when the value is absent or unreadable.
 */
package com.example.data.repositories

import com.example.data.models.PrayerSettingsDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

internal class PrayerSettingsListener(
    private val scope: ProducerScope<PrayerSettingsDto>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val dto = runCatching {
            snapshot.getValue(PrayerSettingsDto::class.java)
        }.getOrNull()
        scope.trySend(dto ?: PrayerSettingsDto())
    }

    override fun onCancelled(error: DatabaseError) {
        // Cancellation sends defaults instead of closing the channel, so collectors keep receiving
        // a value.
        scope.trySend(PrayerSettingsDto())
    }
}
