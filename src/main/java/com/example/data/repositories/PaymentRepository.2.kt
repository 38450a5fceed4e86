package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.AutoPayGatewayDto
import com.example.data.models.PaymentDto
import com.example.data.network.OiPayApi
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.tasks.await

class PaymentRepository {

    private val paymentsRef: DatabaseReference = FirebaseManager.paymentsRef
    private val usersRef: DatabaseReference = FirebaseManager.usersRef
    private val autoPayGatewayRef: DatabaseReference = FirebaseManager.autoPayGatewayRef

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
                        submittedAt = now,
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
                submittedAt = now,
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
            submittedAt = System.currentTimeMillis(),
            adminNote = "",
            autoReference = reference
        )
        paymentsRef.child(paymentId).setValue(payment).await()
        runCatching {
            usersRef.child(userId).child("premiumStatus").setValue("pending").await()
        }
        VerifyOutcome.UnderReview(payment, reason)
    }

}
