/*
 * Wraps Firebase Realtime Database references for payment data. It offers a live feed and a
 * timestamped save of the auto-pay gateway config, plus balance and transaction-id helpers.
 * Credits go through a database transaction so concurrent increments don't overwrite each other,
 * and the result is then copied to two mirror locations. Transaction ids are normalised into keys
 * and claimed once through a transaction that aborts if the key exists; isTransactionUsed reads
 * the same key. Suspending calls bridge Firebase tasks and callbacks into coroutines.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.AutoPayGatewayDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class PaymentRepository {
    private val paymentsRef    = FirebaseManager.paymentsRef
    private val paymentMethodsRef = FirebaseManager.paymentMethodsRef
    private val usersRef       = FirebaseManager.usersRef
    private val userBalanceRef = FirebaseManager.userBalanceRef
    private val autoPayGatewayRef = FirebaseManager.autoPayGatewayRef

    // ── Auto-Pay Gateway Config ─────────────────────────────────────────────

    fun observeAutoPayGateway(): Flow<AutoPayGatewayDto?> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing node decodes to null, so collectors receive null instead of getting no
                // emission.
                val gateway = snapshot.getValue(AutoPayGatewayDto::class.java)
                trySend(gateway)
            }
            override fun onCancelled(error: DatabaseError) {
                // Closing with the exception ends the flow with an error, and awaitClose still
                // removes the listener.
                close(error.toException())
            }
        }
        autoPayGatewayRef.addValueEventListener(listener)
        awaitClose { autoPayGatewayRef.removeEventListener(listener) }
    }

    suspend fun saveAutoPayGateway(gateway: AutoPayGatewayDto): Result<Unit> = try {
        // updatedAt is always overwritten here, so any caller-supplied value is discarded.
        autoPayGatewayRef.setValue(gateway.copy(updatedAt = System.currentTimeMillis())).await()
        Result.success(Unit)
    } catch (e: Exception) { Result.failure(e) }

    // ── Balance helpers ──────────────────────────────────────────────────────

    private suspend fun readBalance(userId: String): Double {
        // Tries Double and then Long so that either numeric form is read; a missing value counts
        // as 0.0.
        val snap = usersRef.child(userId).child("balance").get().await()
        return snap.getValue(Double::class.java)
            ?: snap.getValue(Long::class.java)?.toDouble() ?: 0.0
    }

    private suspend fun creditBalance(userId: String, amount: Double) {
        // Add to the balance atomically, then mirror the new balance; the balance index write is best-effort.
        val newBal = addToBalance(usersRef.child(userId).child("balance"), amount)
        // The mirror writes run only after the transaction commits and are not atomic with it. A
        // failure here throws out of creditBalance, while an index failure on the next line is
        // swallowed.
        usersRef.child(userId).child("userBalance").setValue(newBal).await()
        try { userBalanceRef.child(userId).setValue(newBal).await() } catch (_: Throwable) { }
    }

    private suspend fun addToBalance(ref: DatabaseReference, amount: Double): Double =
        suspendCancellableCoroutine { cont ->
            ref.runTransaction(object : Transaction.Handler {
                override fun doTransaction(data: MutableData): Transaction.Result {
                    // Firebase may rerun this with fresher data, so it only computes from data;
                    // for example, current 10.0 plus amount 2.5 stores 12.5.
                    val current = data.getValue(Double::class.java)
                        ?: data.getValue(Long::class.java)?.toDouble() ?: 0.0
                    data.value = current + amount
                    return Transaction.success(data)
                }
                override fun onComplete(err: DatabaseError?, committed: Boolean, snap: DataSnapshot?) {
                    // Skips resuming once the coroutine is cancelled, since a continuation must
                    // not be resumed twice.
                    if (!cont.isActive) return
                    if (err != null) {
                        cont.resumeWithException(err.toException())
                    } else {
                        val bal = snap?.getValue(Double::class.java)
                            ?: snap?.getValue(Long::class.java)?.toDouble() ?: 0.0
                        cont.resume(bal)
                    }
                }
            })
        }

    // ── TRX duplicate prevention ─────────────────────────────────────────────

    private suspend fun claimTransaction(
        trx: String,
        userId: String,
        paymentId: String
    ): Boolean = suspendCancellableCoroutine { cont ->
        val trxRef = FirebaseManager.usedTrxRef.child(trxKey(trx))
        trxRef.runTransaction(object : Transaction.Handler {
            // Aborting when the key already holds a value makes committed false. Callers therefore
            // get true only for the first claim of an id.
            override fun doTransaction(data: MutableData): Transaction.Result {
                // If already exists → TRX has been used
                if (data.value != null) return Transaction.abort()
                // First time — claim it, recording who used it and for which payment.
                data.value = mapOf("u" to userId, "p" to paymentId, "t" to System.currentTimeMillis())
                return Transaction.success(data)
            }
            override fun onComplete(err: DatabaseError?, committed: Boolean, snap: DataSnapshot?) {
                // Errors also resume with false rather than throwing, so a failed write looks the
                // same as an already-used id.
                if (cont.isActive) cont.resume(committed)
            }
        })
    }

    // Normalises a TRX id into a valid Firebase key.
    private fun trxKey(trx: String) =
        trx.trim().uppercase().replace(Regex("[.#\$\\[\\]/]"), "_")

    suspend fun isTransactionUsed(trx: String): Boolean {
        // Uses the same trxKey normalisation as claimTransaction, so " ab.12/3 " and "AB_12_3"
        // check the same key. Any read error returns false.
        return try { FirebaseManager.usedTrxRef.child(trxKey(trx)).get().await().exists() }
        catch (_: Throwable) { false }
    }

}
