/*
 * Claims a database node for a user and payment with a transaction that writes only when the node
 * is empty. onComplete then resumes a suspended coroutine with whether the claim committed. The
 * continuation is resumed from onComplete only, and only while it is still active.
 */
package com.example.data.repositories

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ClaimTransactionHandler(
    private val userId: String,
    private val paymentId: String,
    private val cont: CancellableContinuation<Boolean>,
) : Transaction.Handler {
    override fun doTransaction(data: MutableData): Transaction.Result {
        // Any existing value aborts the write, whatever it contains, so a second claim on the same
        // node resolves to false.
        return if (data.value != null) {
            Transaction.abort()
        } else {
            data.value = mapOf(
                "userId" to userId,
                "paymentId" to paymentId,
                "at" to System.currentTimeMillis(),
            )
            Transaction.success(data)
        }
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, snap: DataSnapshot?) {
        // Skips the resume once the continuation is no longer active, for example after the
        // waiting coroutine was cancelled.
        if (cont.isActive) {
            // Resolves to true only when there is no error and the write committed; an abort
            // resolves to false.
            cont.resume(error == null && committed)
        }
    }
}
