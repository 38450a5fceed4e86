/*
 * Renders one admin plan card from a PlanDto, with the plan's details on the left, edit and delete
 * icon buttons on the right, and an optional description underneath. The caller's form state
 * holders and dialog flag go only to the edit action, and the coroutine scope, repository and
 * context go only to the delete action. Each click handler is built once by its action function
 * and kept with remember.
 */
package com.example.presentation.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.PlanDto
import com.example.data.repositories.PlanRepository
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope

@Composable
fun ColumnScope.PlanCardContent(
    dto: PlanDto,
    scope: CoroutineScope,
    repository: PlanRepository,
    context: Context,
    editingPlan: MutableState<PlanDto?>,
    name: MutableState<String>,
    price: MutableState<String>,
    durationValue: MutableState<String>,
    durationUnit: MutableState<String>,
    description: MutableState<String>,
    featuresText: MutableState<String>,
    showEditDialog: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight of 1f gives the text column all the width the buttons leave, so the
            // buttons stay at the right edge even when the name is long.
            Column(modifier = Modifier.weight(1f)) {
                Text(dto.name, color = textPrimary, fontWeight = FontWeight.Bold)
                // toInt drops any fractional part of the price, so a price of 199.9 shows as 199;
                // the duration is shown as the raw day count.
                Text(
                    "${dto.price.toInt()} ৳ • ${dto.durationDays} দিন",
                    color = gamingBluePrimary,
                    fontSize = 12.sp
                )
                // Inactive plans still show and can still be edited or deleted; they only get this
                // extra label.
                if (!dto.active) {
                    Text("INACTIVE", color = statusRejected, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            Row {
                // Edit button: fills the edit form with this plan and opens the dialog
                IconButton(
                    onClick = remember(dto) {
                        AdminPlansEditPlanAction(
                            dto, editingPlan, name, price, durationValue, durationUnit, description, featuresText,
                            showEditDialog
                        )
                    }
                ) {
                    Text("✏️", fontSize = 16.sp)
                }
                // Delete button
                IconButton(
                    onClick = remember(scope, repository, dto, context) {
                        AdminPlansDeletePlanAction(scope, repository, dto, context)
                    }
                ) {
                    Text("🗑️", fontSize = 16.sp)
                }
            }
        }
        // The spacer sits inside this check, so a plan with an empty or whitespace-only
        // description adds no gap under the row.
        if (dto.description.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(dto.description, color = textSecondary, fontSize = 12.sp)
        }
    }
}
