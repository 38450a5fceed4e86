package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import kotlinx.coroutines.tasks.await

class PaymentRepository {

    private val paymentsRef = FirebaseManager.paymentsRef
    private val usersRef = FirebaseManager.usersRef
    private val userBalanceRef = FirebaseManager.userBalanceRef

    /**
     * Admin payment APPROVE করে।
     *
     * amount payment record থেকেই আসে। TrxID claim সফল হলে payment record "approved" হয়
     * এবং user-এর balance-এ amount যোগ হয়।
     */
    suspend fun approvePayment(
        paymentId: String,
        userId: String,
        adminUid: String
    ): Result<Unit> {
        return try {
            // ── Step 1: payment record থেকে amount + TrxID নাও ───────────────
            val paymentSnap = paymentsRef.child(paymentId).get().await()

            // amount: payment record-এ আছে "amount" field এ, যেমন "100" বা "৳100"
            val amountStr = paymentSnap.child("amount").getValue(String::class.java) ?: "350"
            val parsedAmount = amountStr.replace(Regex("[^0-9.]"), "").toDoubleOrNull() ?: 350.0

            // ── Step 2: TrxID duplicate check + claim ────────────────────────
            val trx = paymentSnap.child("transactionId").getValue(String::class.java) ?: ""
            if (trx.length >= 4) {
                val claimed = claimTransaction(trx, userId, paymentId)
                if (!claimed) {
                    // TrxID already claimed — don't approve this payment.
                    return Result.failure(Exception("এই TrxID ($trx) দিয়ে আগেই ব্যালেন্স যোগ হয়েছে — ডুপ্লিকেট পেমেন্ট"))
                }
            }

            // ── Step 3: current balance পড়ো ──────────────────────────────────
            val userSnap = usersRef.child(userId).get().await()
            // balance Double বা Long — safe read
            val currentBalance: Double = userSnap.child("balance").getValue(Double::class.java)
                ?: userSnap.child("balance").getValue(Long::class.java)?.toDouble()
                ?: 0.0
            val newBalance = currentBalance + parsedAmount

            // ── Step 4: payment record approved হিসেবে mark করো ──────────────
            val updates = mapOf<String, Any>(
                "status"          to "approved",
                "reviewedAt"      to System.currentTimeMillis(),
                "reviewedBy"      to adminUid,
                "rejectionReason" to ""
            )
            paymentsRef.child(paymentId).updateChildren(updates).await()

            // ── Step 5: user profile + balance update ────────────────────────
            usersRef.child(userId).child("premiumStatus").setValue("approved").await()
            usersRef.child(userId).child("balance").setValue(newBalance).await()
            usersRef.child(userId).child("userBalance").setValue(newBalance).await()
            userBalanceRef.child(userId).setValue(newBalance).await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
