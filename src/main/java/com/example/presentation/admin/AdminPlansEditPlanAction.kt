/*
 * Fills the edit dialog's text states from one plan, all as strings, and then opens the dialog.
 * The visibility flag is set last, so the dialog opens only after every field has been filled.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.PlanDto

class AdminPlansEditPlanAction(
    private val plan: PlanDto,
    private val editingPlanState: MutableState<PlanDto?>,
    private val nameState: MutableState<String>,
    private val priceState: MutableState<String>,
    private val durationValueState: MutableState<String>,
    private val durationUnitState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val featuresTextState: MutableState<String>,
    private val showEditDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingPlanState.value = plan
        nameState.value = plan.name
        // toInt drops any fractional part of the price before it is shown.
        priceState.value = plan.price.toInt().toString()
        // Express the duration in the largest unit that divides it evenly
        val (value, unit) = when {
            // Years are tried before months, so 730 days gives "2" Years and 60 gives "2" Months,
            // while 45 gives "45" Days. The minimum checks make 0 end up as "0" Days.
            plan.durationDays % 365 == 0 && plan.durationDays >= 365 -> { val y = plan.durationDays / 365; Pair(y.toString(), "Years") }
            plan.durationDays % 30 == 0 && plan.durationDays >= 30 -> { val m = plan.durationDays / 30; Pair(m.toString(), "Months") }
            else -> Pair(plan.durationDays.toString(), "Days")
        }
        durationValueState.value = value
        durationUnitState.value = unit
        descriptionState.value = plan.description
        // The features list is joined into one comma-separated string.
        featuresTextState.value = plan.features.joinToString(", ")
        showEditDialogState.value = true
    }
}
