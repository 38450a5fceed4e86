/*
 * Asks the repository to restore the default plans and reports the result in a long toast. invoke
 * suspends, so callers must run it from a coroutine.
 */
package com.example.presentation.admin

import android.widget.Toast

import com.example.data.repositories.PlanRepository

class AdminPlansRestoreDefaultsAction(
    private val planRepo: PlanRepository,
    private val context: android.content.Context
) {
    suspend operator fun invoke() {
        // On success the message shows the count when it is above zero and a different message
        // otherwise. On failure the exception message is shown, or "Failed" if it has none.
        planRepo.restoreDefaultPlans().fold(
            onSuccess = { count ->
                val message = if (count > 0) "$count টি ডিফল্ট Plan যোগ হয়েছে (১/২/৩/৫/৬ মাস, ১ বছর)" else "সব ডিফল্ট Plan আগে থেকেই আছে"
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            },
            onFailure = { t ->
                Toast.makeText(context, t.message ?: "Failed", Toast.LENGTH_LONG).show()
            }
        )
    }
}
