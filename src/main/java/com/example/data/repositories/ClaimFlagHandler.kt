/*
 * Runs a database transaction that claims a boolean flag once. A missing or false value is set to
 * true and committed, while an existing true aborts. The waiting coroutine gets true only for a
 * committed write with no error.
 */
package com.example.data.repositories

import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ClaimFlagHandler(
    private val cont: CancellableContinuation<Boolean>
) : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val already = currentData.getValue(Boolean::class.java) ?: false
        if (already) return Transaction.abort()
        currentData.value = true
        return Transaction.success(currentData)
    }

    override fun onComplete(
        error: com.google.firebase.database.DatabaseError?,
        committed: Boolean,
        currentData: com.google.firebase.database.DataSnapshot?
    ) {
        // Skips resuming when the coroutine was already cancelled or resumed.
        if (cont.isActive) {
            cont.resume(error == null && committed)
        }
    }
}
