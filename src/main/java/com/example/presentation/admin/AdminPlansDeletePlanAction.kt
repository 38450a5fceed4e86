/*
 * A click handler, callable as a plain function, that launches a coroutine in the given scope to
 * delete one plan by its id and then shows a short toast.
 */
package com.example.presentation.admin

import android.widget.Toast

import com.example.data.models.PlanDto
import com.example.data.repositories.PlanRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdminPlansDeletePlanAction(
    private val coroutineScope: CoroutineScope,
    private val planRepo: PlanRepository,
    private val plan: PlanDto,
    private val context: android.content.Context
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            planRepo.deletePlan(plan.planId)
            // Shown only after deletePlan returns; whatever deletePlan returns is ignored.
            Toast.makeText(context, "Plan deleted", Toast.LENGTH_SHORT).show()
        }
    }
}
