/*
 * Marks a payment rejected in Firebase Realtime Database, then sets the user's premiumStatus to
 * match; VerifyOutcome models the two verification results.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.PaymentDto
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.tasks.await

class PaymentRepository {

    private val paymentsRef: DatabaseReference = FirebaseManager.paymentsRef
    private val usersRef: DatabaseReference = FirebaseManager.usersRef

    suspend fun rejectPayment(
        paymentId: String, userId: String, adminUid: String, reason: String
    ): Result<Unit> {
        return try {
            val updates = mapOf<String, Any?>(
                "status" to "rejected",
                "reviewedAt" to System.currentTimeMillis(),
                "reviewedBy" to adminUid,
                "rejectionReason" to reason
            )
            // updateChildren changes only these four fields; if it fails, the user node is left
            // untouched.
            paymentsRef.child(paymentId).updateChildren(updates).await()
            // Runs only after the payment write completes; failing here still returns failure
            // though the payment is already rejected.
            usersRef.child(userId).child("premiumStatus").setValue("rejected").await()
            Result.success(Unit)
        } catch (e: Exception) {
            // An error from either write is returned as a failed Result rather than thrown.
            Result.failure(e)
        }
    }

    /** Outcome of verifying a payment. */
    sealed class VerifyOutcome {
        /** The amount credited and the payment record. */
        data class Credited(val amount: Double, val payment: PaymentDto) : VerifyOutcome()

        /** The payment was put under review, with the reason why. */
        data class UnderReview(val payment: PaymentDto, val reason: String) : VerifyOutcome()
    }
}
