/*
 * Writes payment records to the Realtime Database and exposes live flows over the payments node.
 * submitPayment stores a pending payment under a new key, then marks the user's premiumStatus as
 * pending, awaiting each write in turn. The observe functions wrap a ValueEventListener in a
 * callbackFlow, emit on every data change and detach the listener when collection stops.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.PaymentDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

// Submits payments and observes payments in the database.
class PaymentRepository {
    private val paymentsRef = FirebaseManager.paymentsRef
    private val usersRef = FirebaseManager.usersRef

    suspend fun submitPayment(
        userId: String,
        userName: String,
        userPhone: String,
        method: String,
        transactionId: String,
        amount: String
    ): Result<PaymentDto> {
        return try {
            // push().key makes a unique child key locally; if it is null, "pay_" plus the current
            // milliseconds is used.
            val paymentId = paymentsRef.push().key ?: "pay_${System.currentTimeMillis()}"
            // The transaction id is trimmed and uppercased, so " ab12 " is stored as "AB12".
            val payment = PaymentDto(
                id = paymentId,
                userId = userId,
                userName = userName,
                userPhone = userPhone,
                method = method,
                transactionId = transactionId.trim().uppercase(),
                amount = amount,
                status = "pending",
                timestamp = System.currentTimeMillis()
            )
            paymentsRef.child(paymentId).setValue(payment).await()
            // Runs only after the payment write succeeds; if this write fails, the payment stays
            // stored but a failure is returned.
            usersRef.child(userId).child("premiumStatus").setValue("pending").await()
            Result.success(payment)
        } catch (e: Exception) {
            // An exception from either awaited write is returned as a failure Result rather than
            // thrown.
            Result.failure(e)
        }
    }

    fun observeUserLatestPayment(userId: String): Flow<PaymentDto?> = callbackFlow {
        // The server filters by userId.
        val userPaymentsQuery = paymentsRef.orderByChild("userId").equalTo(userId)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Newest payment of this user, or null if there is none
                val latest = snapshot.children
                    .mapNotNull { it.getValue(PaymentDto::class.java) }
                    .filter { it.userId == userId }
                    .maxByOrNull { it.timestamp }
                // Sends null when the user has no payments.
                trySend(latest)
            }

            override fun onCancelled(error: DatabaseError) {
                // Ends the flow with the database error as an exception.
                close(error.toException())
            }
        }
        userPaymentsQuery.addValueEventListener(listener)
        // Suspends until the collector cancels, then removes the listener so updates stop.
        awaitClose { userPaymentsQuery.removeEventListener(listener) }
    }

    fun observeAllPayments(): Flow<List<PaymentDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Children whose value maps to null are dropped.
                val payments = snapshot.children.mapNotNull { it.getValue(PaymentDto::class.java) }
                trySend(payments)
            }

            override fun onCancelled(error: DatabaseError) {
                close(error.toException())
            }
        }
        paymentsRef.addValueEventListener(listener)
        awaitClose { paymentsRef.removeEventListener(listener) }
    }
}
