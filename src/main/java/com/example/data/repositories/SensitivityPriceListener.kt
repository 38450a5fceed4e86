/*
 * Extracts the sensitivity price from each pricing snapshot and offers it to the producer scope,
 * so collectors get a number rather than nothing.
 */
package com.example.data.repositories

import com.example.data.models.PricingDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class SensitivityPriceListener(
    private val scope: ProducerScope<Double>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val pricingDto = try {
            snapshot.getValue(PricingDto::class.java)
        } catch (e: Exception) { null }
        // The value falls back to 350.0 when the snapshot is empty or fails to convert, which
        // matches the value sent on cancellation.
        scope.trySend(pricingDto?.sensitivityPrice ?: 350.0)
    }
    override fun onCancelled(error: DatabaseError) {
        scope.trySend(350.0)
    }
}
