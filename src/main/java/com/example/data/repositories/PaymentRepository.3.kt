/*
 * Exposes Firebase Realtime Database payment records and payment methods. The two observe
 * functions wrap value listeners in flows that re-emit the whole filtered list on every change and
 * detach the listener when collection stops. The suspend functions write or remove one method node
 * and return the outcome as a Result instead of throwing.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.PaymentDto
import com.example.data.models.PaymentMethodDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.getValue
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class PaymentRepository {

    private val paymentsRef: DatabaseReference = FirebaseManager.paymentsRef
    private val paymentMethodsRef: DatabaseReference = FirebaseManager.paymentMethodsRef

    /**
     * Get payment history
     */
    fun observeUserPayments(userId: String): Flow<List<PaymentDto>> = callbackFlow {
        // Only records whose userId child equals the given id match; ordering by date is done
        // client-side below.
        val query = paymentsRef.orderByChild("userId").equalTo(userId)
        
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Children that fail to map become null and are dropped, then the newest
                // processedAt comes first.
                val payments = snapshot.children.mapNotNull { it.getValue<PaymentDto>() }
                    .sortedByDescending { it.processedAt }
                // trySend never suspends inside the callback; it returns a failure result rather
                // than throwing if the channel is closed.
                trySend(payments)
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled listener, such as on denied permission, ends the flow with this
                // exception.
                close(error.toException())
            }
        }
        query.addValueEventListener(listener)
        // Keeps the flow open until the collector cancels, then detaches the listener so no
        // callbacks leak.
        awaitClose { query.removeEventListener(listener) }
    }

    /**
     * Get available payment methods
     */
    fun observePaymentMethods(): Flow<List<PaymentMethodDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val methods = snapshot.children.mapNotNull { it.getValue<PaymentMethodDto>() }
                    .filter { it.isActive }
                trySend(methods)
            }

            override fun onCancelled(error: DatabaseError) {
                close(error.toException())
            }
        }
        paymentMethodsRef.addValueEventListener(listener)
        awaitClose { paymentMethodsRef.removeEventListener(listener) }
    }

    /**
     * Save payment method
     */
    suspend fun savePaymentMethod(method: PaymentMethodDto): Result<Unit> {
        return try {
            // A blank id marks a new method, so push() generates a key; the lowercased name is
            // used only if that key is null.
            val id = if (method.id.isNotBlank()) method.id else {
                paymentMethodsRef.push().key ?: method.name.lowercase()
            }
            val finalMethod = method.copy(id = id)
            // Writing at child(id) replaces any method already stored under that id, and await
            // rethrows a failed write into the catch.
            paymentMethodsRef.child(id).setValue(finalMethod).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Delete payment method
     */
    suspend fun deletePaymentMethod(methodId: String): Result<Unit> {
        return try {
            // A failed removal surfaces through await and becomes Result.failure.
            paymentMethodsRef.child(methodId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
