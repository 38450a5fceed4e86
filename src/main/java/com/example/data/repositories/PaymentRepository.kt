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
import com.example.data.models.PaymentDto
import com.example.data.models.PaymentMethodDto
import com.example.data.network.OiPayApi
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.getValue
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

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

    /** OI PAY লেনদেন ভেরিফাই (transaction id দিয়ে) — ব্যালেন্স ক্রেডিট / পেন্ডিং / ফেইল সামলায়। */
    suspend fun verifyOiPayTransaction(
        userId: String,
        userName: String,
        userPhone: String,
        userEmail: String,
        transactionId: String,
        expectedAmount: Double,
        reference: String,
        existingPaymentId: String,
        fromGatewaySuccess: Boolean
    ): Result<VerifyOutcome> = runCatching {
        val trx = transactionId.trim()
        if (trx.length < 4) throw IllegalArgumentException("সঠিক Transaction ID দিন")

        if (isTransactionUsed(trx)) {
            throw Exception("এই Transaction ID ($trx) দিয়ে আগেই ব্যালেন্স যোগ করা হয়েছে")
        }

        val config = runCatching { autoPayGatewayRef.get().await().getValue(AutoPayGatewayDto::class.java) }
            .getOrNull() ?: AutoPayGatewayDto()

        val paymentId = existingPaymentId.takeIf { it.isNotBlank() }
            ?: paymentsRef.push().key
            ?: ("oipay_${System.currentTimeMillis()}")

        // Admin রিভিউতে পাঠানো হলে ব্যবহারকারীকে দেখানো কারণ
        var reason = "Admin ভেরিফিকেশনের জন্য জমা হয়েছে"

        // OI PAY API কনফিগার থাকলে লাইভ ভেরিফাই।
        if (OiPayApi.isApiConfigured(config)) {
            val result = OiPayApi.verify(config, trx)
            // ভেরিফিকেশন API কল ব্যর্থ হলে কারণ রেখে ম্যানুয়াল রিভিউতে যাবে।
            val apiError = result.exceptionOrNull()
            if (apiError != null) {
                reason = "OI PAY সার্ভারে সংযোগ হয়নি (${apiError.message}) — Admin চেক করবে"
            }
            val verified = result.getOrNull()
            if (verified != null) {
                val amountOk = verified.amount > 0.0
                val referenceOk = verified.reference.isNullOrBlank() ||
                    reference.isNullOrBlank() ||
                    verified.reference == reference
                val completed = verified.status == "COMPLETED"

                if (completed && amountOk && referenceOk) {
                    if (!claimTransaction(trx, userId, paymentId)) {
                        throw Exception("এই Transaction ID দিয়ে আগেই ব্যালেন্স যোগ করা হয়েছে")
                    }
                    val now = System.currentTimeMillis()
                    val payment = PaymentDto(
                        id = paymentId,
                        userId = userId,
                        userName = userName,
                        userPhone = userPhone,
                        method = "OI PAY ${verified.method}".trim(),
                        transactionId = trx.uppercase(),
                        amount = "${verified.amount.toInt()} ৳",
                        amountNum = verified.amount,
                        status = "approved",
                        createdAt = now,
                        reviewedAt = now,
                        note = "OI_PAY_API",
                        autoReference = reference,
                        verifiedVia = "OI_PAY_API"
                    )
                    paymentsRef.child(paymentId).setValue(payment).await()
                    creditBalance(userId, verified.amount)
                    runCatching {
                        usersRef.child(userId).child("premiumStatus").setValue("approved").await()
                    }
                    return@runCatching VerifyOutcome.Credited(verified.amount, payment)
                }

                // API কাজ করেছে কিন্তু পরিমাণ/অবস্থা মেলেনি -> ম্যানুয়াল রিভিউতে পাঠাও
                reason = when {
                    completed && !referenceOk -> "এই পেমেন্ট অন্য অর্ডারের — Admin চেক করবে"
                    verified.status == "PENDING" ->
                        "OI PAY তে পেমেন্টটি এখনো Pending — কিছুক্ষণ পর আবার Verify করুন"
                    else -> "OI PAY এই Transaction ID নিশ্চিত করেনি" +
                        (if (verified.message.isNotBlank()) " (${verified.message})" else "")
                }
            }
        } else if (fromGatewaySuccess && expectedAmount > 0) {
            // ── API কনফিগার নেই: রিডাইরেক্ট সাকসেস নিজস্ব যাচাই-ই ট্রাস্ট (pending-এ পাঠাবে না) ──
            if (!claimTransaction(trx, userId, paymentId)) {
                throw Exception("এই Transaction ID দিয়ে আগেই ব্যালেন্স যোগ করা হয়েছে")
            }
            val now = System.currentTimeMillis()
            val payment = PaymentDto(
                id = paymentId,
                userId = userId,
                userName = userName,
                userPhone = userPhone,
                method = "OI PAY",
                transactionId = trx.uppercase(),
                amount = "${expectedAmount.toInt()} ৳",
                amountNum = expectedAmount,
                status = "approved",
                createdAt = now,
                reviewedAt = now,
                note = "OI_PAY_REDIRECT",
                autoReference = reference,
                verifiedVia = "OI_PAY_REDIRECT"
            )
            paymentsRef.child(paymentId).setValue(payment).await()
            creditBalance(userId, expectedAmount)
            return@runCatching VerifyOutcome.Credited(expectedAmount, payment)
        } else if (!config.manualVerifyEnabled) {
            throw Exception("অটো ভেরিফিকেশন চালু নেই। Admin কে OI PAY API Key সেট করতে বলুন।")
        }

        // ── যাচাই হয়নি: ম্যানুয়াল Admin অ্যাপ্রুভাল রুট ──
        if (!config.manualVerifyEnabled) {
            throw Exception(reason)
        }
        val payment = PaymentDto(
            id = paymentId,
            userId = userId,
            userName = userName,
            userPhone = userPhone,
            method = "OI PAY",
            transactionId = trx.uppercase(),
            amount = "${expectedAmount.toInt()} ৳",
            amountNum = expectedAmount,
            status = "pending",
            createdAt = System.currentTimeMillis(),
            adminNote = "",
            autoReference = reference
        )
        paymentsRef.child(paymentId).setValue(payment).await()
        runCatching {
            usersRef.child(userId).child("premiumStatus").setValue("pending").await()
        }
        VerifyOutcome.UnderReview(payment, reason)
    }

    /*
     * Exposes Firebase Realtime Database payment records and payment methods. The two observe
     * functions wrap value listeners in flows that re-emit the whole filtered list on every change and
     * detach the listener when collection stops. The suspend functions write or remove one method node
     * and return the outcome as a Result instead of throwing.
     */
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
                    .sortedByDescending { it.createdAt }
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
                    .filter { it.enabled }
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

    /*
     * Writes payment records to the Realtime Database and exposes live flows over the payments node.
     * submitPayment stores a pending payment under a new key, then marks the user's premiumStatus as
     * pending, awaiting each write in turn. The observe functions wrap a ValueEventListener in a
     * callbackFlow, emit on every data change and detach the listener when collection stops.
     */
    // Submits payments and observes payments in the database.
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
                createdAt = System.currentTimeMillis()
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
                    .maxByOrNull { it.createdAt }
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

    /**
     * Deducts amount from the user's balance, writes the new balance to all balance nodes
     * and, if sensitivityItem is not blank, adds it to the user's unlocked sensitivities.
     * Fails when the balance is lower than amount.
     */
    suspend fun deductUserBalance(userId: String, amount: Double, sensitivityItem: String = ""): Result<Double> {
        return try {
            val userSnap = usersRef.child(userId).get().await()
            val currentBalance = userSnap.child("balance").getValue(Double::class.java) 
                ?: userSnap.child("balance").getValue(Long::class.java)?.toDouble() 
                ?: 0.0

            if (!(currentBalance < amount)) {
                val newBalance = currentBalance - amount
                usersRef.child(userId).child("balance").setValue(newBalance).await()
                usersRef.child(userId).child("userBalance").setValue(newBalance).await()
                userBalanceRef.child(userId).setValue(newBalance).await()

                if (sensitivityItem.isNotBlank()) {
                    val unlockedSnap = userSnap.child("unlockedSensitivities").children.mapNotNull { it.getValue(String::class.java) }.toMutableList()
                    if (!unlockedSnap.contains(sensitivityItem)) {
                        unlockedSnap.add(sensitivityItem)
                        usersRef.child(userId).child("unlockedSensitivities").setValue(unlockedSnap).await()
                    }
                }
                Result.success(newBalance)
            } else {
                Result.failure(Exception("অপর্যাপ্ত ব্যালেন্স (${currentBalance.toInt()} ৳)। অনুগ্রহ করে ব্যালেন্স টপ-আপ করুন।"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Adds amount to the user's balance and writes the new balance to all balance nodes.
     */
    suspend fun adminAdjustBalance(userId: String, amount: Double, adminUid: String): Result<Double> {
        return try {
            val userSnap = usersRef.child(userId).get().await()
            val currentBalance = userSnap.child("balance").getValue(Double::class.java) 
                ?: userSnap.child("balance").getValue(Long::class.java)?.toDouble() 
                ?: 0.0
            
            val newBalance = currentBalance + amount
            usersRef.child(userId).child("balance").setValue(newBalance).await()
            usersRef.child(userId).child("userBalance").setValue(newBalance).await()
            userBalanceRef.child(userId).setValue(newBalance).await()
            Result.success(newBalance)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /*
     * Marks a payment rejected in Firebase Realtime Database, then sets the user's premiumStatus to
     * match; VerifyOutcome models the two verification results.
     */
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
