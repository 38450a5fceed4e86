/*
 * Asks the plan repository to revoke legacy plans for all users and logs an audit entry only on
 * success. Whatever the result, it clears the busy and confirmation flags and shows a toast.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.models.UserDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PlanRepository

internal suspend fun revokeLegacyPlansAction(
    planRepo: PlanRepository,
    context: Context,
    isOperating: MutableState<Boolean>,
    confirmRevokeLegacy: MutableState<Boolean>,
    configRepo: ConfigRepository,
    currentUser: State<UserDto?>,
) {
    val r = planRepo.adminRevokeLegacyPlans()
    isOperating.value = false
    // The confirmation flag is cleared whether or not the call succeeds.
    confirmRevokeLegacy.value = false
    if (r.isSuccess) {
        val s = "Revoked ${r.getOrNull()} legacy plans"
        configRepo.logAdminAction(
            currentUser.value?.userId ?: "admin",
            "REVOKE_LEGACY_PLANS",
            "all",
            s
        )
    }
    // fold picks the count message on success, or the exception message on failure, with "Failed"
    // when that message is null.
    Toast.makeText(
        context,
        r.fold({ count -> "$count জনের Legacy VIP বাতিল হয়েছে" }, { e -> e.message ?: "Failed" }),
        Toast.LENGTH_SHORT
    ).show()
}
