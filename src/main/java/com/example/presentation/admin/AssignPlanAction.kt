/*
 * Asks the plan repository to assign a plan to one user, then shows the outcome in a toast. On
 * success it logs an audit entry naming the plan and the user, then clears the selected user. On
 * failure it shows the exception message, or a fixed fallback when the message is null.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.models.PlanDto
import com.example.data.models.UserDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PlanRepository

internal suspend fun assignPlanAction(
    planRepo: PlanRepository,
    user: UserDto,
    plan: PlanDto,
    configRepo: ConfigRepository,
    context: Context,
    isOperating: MutableState<Boolean>,
    currentUser: State<UserDto?>,
    userForPlan: MutableState<UserDto?>,
) {
    val res = planRepo.adminAssignPlan(user.userId, plan)
    // The busy flag is reset before branching, so the failure and success paths both end the busy
    // state.
    isOperating.value = false

    if (res.isFailure) {
        Toast.makeText(
            context,
            res.exceptionOrNull()?.message ?: "ব্যর্থ হয়েছে",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        configRepo.logAdminAction(
            currentUser.value?.userId ?: "admin",
            "ASSIGN_PLAN",
            user.userId,
            "Assigned plan ${plan.name} to ${user.name}",
        )
        Toast.makeText(context, "Plan assigned!", Toast.LENGTH_SHORT).show()
        // The selection stays set on failure, so the same user can be retried.
        userForPlan.value = null
    }
}
