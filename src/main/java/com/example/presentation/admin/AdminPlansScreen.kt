/*
 * Shows an admin screen that lists subscription plans from the repository's observed stream and
 * lets the admin add, edit, activate or deactivate them. The plan list drives a LazyColumn of
 * cards, and each card receives the remembered MutableState holders of the edit form through
 * PlanCardContent. Each card's Active switch writes a changed copy straight back through the
 * repository. One AlertDialog serves both add and edit: a null editingPlan means add, and the
 * floating button clears every form field before opening it. Saving checks the text fields,
 * converts the duration to days and writes a single PlanDto, closing the dialog only when the
 * write succeeds.
 */
package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.PlanDto
import com.example.data.repositories.PlanRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * The order of these labels is the order of the unit radio buttons in the dialog, and each label
 * must match a case in unitToDays to get its multiplier.
 */
private val durationUnits = listOf("Days", "Months", "Years")

/**
 * Gives the number of days in one unit, with 30-day months and 365-day years. "Days" and any label
 * not listed fall to 1.
 */
private fun unitToDays(unit: String): Int = when (unit) {
    "Years" -> 365
    "Months" -> 30
    else -> 1
}

/**
 * Holds all form state locally with remember, so it lasts across recompositions but is lost when
 * the screen leaves composition.
 */
@Composable
fun AdminPlansScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The repository is created once per composition of this screen and is shared by the list, the
    // switch, the defaults action and the save button.
    val planRepo = remember { PlanRepository() }

    // Starts as an empty list until the flow emits, so the empty-state message can show briefly
    // even when plans exist.
    val plans by planRepo.observePlans().collectAsState(initial = emptyList())

    // Each field keeps both the MutableState holder and a delegated var. The holders are passed to
    // PlanCardContent, and the vars are read and written here. Both refer to the same state.
    val showEditDialogState = remember { mutableStateOf(false) }
    var showEditDialog by showEditDialogState
    val editingPlanState = remember { mutableStateOf<PlanDto?>(null) }
    var editingPlan by editingPlanState
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val priceState = remember { mutableStateOf("") }
    var price by priceState
    val durationValueState = remember { mutableStateOf("1") }
    var durationValue by durationValueState
    val durationUnitState = remember { mutableStateOf("Months") }
    var durationUnit by durationUnitState
    val descriptionState = remember { mutableStateOf("") }
    var description by descriptionState
    val featuresTextState = remember { mutableStateOf("") }
    var featuresText by featuresTextState
    // Set true while a save is running so the SAVE button is disabled, which prevents a second
    // write from a double tap.
    var isOperating by remember { mutableStateOf(false) }

    // The Add Default Plans action builds an AdminPlansRestoreDefaultsAction and invokes it inside
    // a coroutine from this screen's scope.
    Scaffold(
        topBar = {
            AppTopBar(
                title = "Subscription Plans",
                showBack = true,
                onBack = onNavigateBack,
                actions = {
                    TextButton(onClick = {
                        coroutineScope.launch { AdminPlansRestoreDefaultsAction(planRepo, context)() }
                    }) { Text("Add Default Plans", color = Color.White) }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    editingPlan = null
                    name = ""; price = ""; durationValue = "1"; durationUnit = "Months"
                    description = ""; featuresText = ""
                    showEditDialog = true
                },
                containerColor = gamingBluePrimary,
                contentColor = Color.White
            ) { Icon(Icons.Default.Add, null) }
        },
        containerColor = navyBackground
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The message tells the admin to use the '+' button, which is the floating button that
            // opens the dialog in add mode.
            if (plans.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("এখনো কোনো Plan যোগ করা হয়নি। '+' চেপে যোগ করুন।", color = textSecondary)
                }
            } else {
                // The 80dp bottom padding leaves space under the last card so the floating button
                // does not cover it.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp),
                    contentPadding = PaddingValues(bottom = 80.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // No item key is given, so cards are identified by their position in the list.
                    items(plans) { plan ->
                        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = navySurface)) {
                            PlanCardContent(
                                plan, coroutineScope, planRepo, context, editingPlanState, nameState, priceState,
                                durationValueState, durationUnitState, descriptionState, featuresTextState, showEditDialogState
                            )
                            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text("Active", color = textSecondary, fontSize = 12.sp, modifier = Modifier.weight(1f))
                                // The switch shows plan.active from the observed list. A toggle
                                // therefore shows up only after the repository emits the updated
                                // plan, and a failed write leaves the switch where it was.
                                Switch(checked = plan.active, onCheckedChange = { active ->
                                    coroutineScope.launch {
                                        // The copy changes only active and keeps the plan's id, so
                                        // the write replaces the same plan.
                                        planRepo.addOrUpdatePlan(plan.copy(active = active)).onFailure {
                                            // Only the failure case is reported. On success the
                                            // new state arrives through the plans flow.
                                            Toast.makeText(context, "Action Fail.", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    // Dismissing or cancelling only hides the dialog and keeps the typed values. The floating
    // button clears them before the next add.
    if (showEditDialog) {
        AlertDialog(
            onDismissRequest = { showEditDialog = false },
            title = {
                Text(
                    if (editingPlan == null) "Add Plan" else "Edit Plan",
                    color = textPrimary, fontWeight = FontWeight.Bold
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text("Plan Name") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = price,
                        onValueChange = { price = it.filter { c -> c.isDigit() || c == '.' } },
                        label = { Text("Price (৳)") },
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Duration: Value + Unit Radio
                    Text("Duration", color = textSecondary, fontSize = 12.sp)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Only digits are kept, so the value is never negative. An empty field,
                        // "0" or a number too large for Int is rejected when saving.
                        OutlinedTextField(
                            value = durationValue,
                            onValueChange = { durationValue = it.filter { c -> c.isDigit() } },
                            label = { Text("Value") },
                            modifier = Modifier.weight(1f)
                        )
                        Column(modifier = Modifier.weight(1.4f)) {
                            durationUnits.forEach { unit ->
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    // Works as a single choice: each button is selected only when
                                    // durationUnit equals its label.
                                    RadioButton(
                                        selected = durationUnit == unit,
                                        onClick = { durationUnit = unit }
                                    )
                                    Text(unit, fontSize = 13.sp)
                                }
                            }
                        }
                    }

                    OutlinedTextField(
                        value = description,
                        onValueChange = { description = it },
                        label = { Text("Description (Optional)") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2
                    )
                    // Feature items may be separated by '|', ',' or newlines, even though the
                    // label mentions only pipes.
                    OutlinedTextField(
                        value = featuresText,
                        onValueChange = { featuresText = it },
                        label = { Text("Features (pipe-separated)") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val priceNum = price.toDoubleOrNull()
                        val durVal = durationValue.toIntOrNull()
                        if (name.isBlank() || priceNum == null || durVal == null || durVal <= 0) {
                            // The dialog stays open with the entered values so the admin can
                            // correct them.
                            Toast.makeText(context, "সঠিক Name, Price ও Duration দিন", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        isOperating = true
                        coroutineScope.launch {
                            // Stores the total in days. For example, 6 Months gives 180.
                            val totalDays = durVal * unitToDays(durationUnit)
                            // When editing, the existing planId is kept, so the write replaces
                            // that plan. A new plan gets a random UUID string.
                            val targetKey = editingPlan?.planId ?: UUID.randomUUID().toString()
                            // Features are split, trimmed and emptied of blanks. For example "Ad
                            // free | HD,, 4K" gives ["Ad free", "HD", "4K"]. When editing, active
                            // and sortOrder come from the plan being edited. A new plan starts
                            // active and gets sortOrder equal to the current plan count, which
                            // places it after the existing plans when there are three plans
                            // numbered 0 to 2.
                            val planDto = PlanDto(
                                planId = targetKey,
                                name = name,
                                price = priceNum,
                                durationDays = totalDays,
                                description = description,
                                features = featuresText.split('|', ',', '\n').map { it.trim() }.filter { it.isNotEmpty() },
                                active = editingPlan?.active ?: true,
                                sortOrder = editingPlan?.sortOrder ?: plans.size
                            )
                            // When the result has an exception, the failure toast is shown and the
                            // dialog stays open. Because show() returns Unit, the elvis branch
                            // runs only when there was no exception, and only then is the dialog
                            // closed.
                            planRepo.addOrUpdatePlan(planDto).exceptionOrNull()?.let {
                                Toast.makeText(context, "Plan Save Fail.", Toast.LENGTH_SHORT).show()
                            } ?: run { showEditDialog = false }
                            // Reset after either outcome so SAVE is enabled again when the dialog
                            // stays open after a failure.
                            isOperating = false
                        }
                    },
                    enabled = !isOperating,
                    colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
                ) { Text("SAVE") }
            },
            dismissButton = { TextButton(onClick = { showEditDialog = false }) { Text("CANCEL") } },
            containerColor = navySurface
        )
    }
}
