package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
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
import kotlinx.coroutines.launch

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
            // weight(1f) gives the text column the spare width, which keeps the buttons at the
            // row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(dto.name, color = textPrimary, fontWeight = FontWeight.Bold)
                Text(
                    "${dto.price.toInt()} ৳ • ${dto.durationDays} দিন",
                    color = gamingBluePrimary,
                    fontSize = 12.sp
                )
                if (!dto.active) {
                    Text("INACTIVE", color = statusRejected, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            Row {
                // Edit button: fills the edit form with this plan and opens the dialog
                IconButton(
                    onClick = remember(dto) {
                        {
                            editingPlan.value = dto
                            name.value = dto.name
                            // toInt() drops any fraction, so a price of 99.5 goes into the form as
                            // "99".
                            price.value = dto.price.toInt().toString()
                            // Convert days to best unit
                            val days = dto.durationDays
                            // Year is checked before month, so 730 days shows as 2 year, not 24
                            // month. 360 days is not a multiple of 365, so it shows as 12 month.
                            // The >= guards send 0 days to the day branch. Anything else stays in
                            // days, e.g. 45 gives 45 day.
                            when {
                                days % 365 == 0 && days >= 365 -> {
                                    durationValue.value = (days / 365).toString()
                                    durationUnit.value = "year"
                                }
                                days % 30 == 0 && days >= 30 -> {
                                    durationValue.value = (days / 30).toString()
                                    durationUnit.value = "month"
                                }
                                else -> {
                                    durationValue.value = days.toString()
                                    durationUnit.value = "day"
                                }
                            }
                            description.value = dto.description
                            featuresText.value = dto.features.joinToString("\n")
                            // The dialog opens last, after every form field holds this plan's
                            // values.
                            showEditDialog.value = true
                        }
                    }
                ) {
                    Text("✏️", fontSize = 16.sp)
                }
                // Delete button
                IconButton(
                    onClick = remember(scope, repository, dto, context) {
                        {
                            // The toast shows only after deletePlan returns. If deletePlan throws,
                            // no toast is shown.
                            scope.launch {
                                repository.deletePlan(dto)
                                Toast.makeText(context, "Plan deleted", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                ) {
                    Text("🗑️", fontSize = 16.sp)
                }
            }
        }
        // A blank description also skips the spacer, so no empty gap is left.
        if (dto.description.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(dto.description, color = textSecondary, fontSize = 12.sp)
        }
    }
}
