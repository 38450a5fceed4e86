/*
 * Lists the manual payment methods and edits them through one dialog that serves both adding and
 * editing. editingMethod and showDialog are shared state between the FAB, the cards and the
 * dialog. The FAB clears editingMethod before opening the dialog, each card is handed both
 * holders, and a LaunchedEffect copies the chosen method into the three form fields whenever the
 * dialog opens. Saves and deletes go through PaymentRepository. Only a successful save or delete
 * is recorded with ConfigRepository.logAdminAction and closes the dialog.
 */
package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.models.PaymentMethodDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PaymentRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusRejected
import kotlinx.coroutines.launch

/** Manual payment methods (name, number, instructions) that users pay to. */
@Composable
fun AdminPaymentMethodsScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val paymentRepo = remember { PaymentRepository() }
    val configRepo = remember { ConfigRepository() }
    // Used only to get the admin id for the log entries. When there is no current user, "admin" is
    // used instead.
    val currentUser by sessionViewModel.currentUser.collectAsState()
    val methods by remember { paymentRepo.observePaymentMethods() }.collectAsState(initial = emptyList())
    // Plain MutableState holders rather than delegated values, so the holder objects themselves
    // can be passed to PaymentMethodCardContent.
    val editingMethod = remember { mutableStateOf<PaymentMethodDto?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var number by remember { mutableStateOf("") }
    var instructions by remember { mutableStateOf("") }

    // The card's edit button sets editingMethod and opens the dialog; the form follows it.
    LaunchedEffect(showDialog.value, editingMethod.value) {
        if (showDialog.value) {
            name = editingMethod.value?.name ?: ""
            number = editingMethod.value?.number ?: ""
            instructions = editingMethod.value?.instructions ?: ""
        }
    }

    // The FAB sets editingMethod to null before opening the dialog, so adding never starts from a
    // method that was edited earlier.
    Scaffold(
        topBar = { AppTopBar("Payment Methods", true, onNavigateBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = { editingMethod.value = null; showDialog.value = true }) {
                Icon(Icons.Default.Add, contentDescription = "Add")
            }
        },
        containerColor = navyBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The list is sorted by sortOrder on each recomposition and keyed by id. Ids must
            // therefore be unique among the methods.
            items(methods.sortedBy { it.sortOrder }, key = { it.id }) { method ->
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = navySurface)) {
                    PaymentMethodCardContent(method, editingMethod, showDialog)
                }
            }
        }
    }

    if (showDialog.value) {
        val editing = editingMethod.value
        // Read each time the dialog is composed, so it follows the current session user.
        val adminUid = currentUser?.userId ?: "admin"
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            title = { Text(if (editing == null) "Add Method" else "Edit Method") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The three fields are the shared name, number and instructions vars, which
                    // the LaunchedEffect seeds when the dialog opens.
                    OutlinedTextField(name, { name = it }, label = { Text("Name") }, singleLine = true)
                    OutlinedTextField(number, { number = it }, label = { Text("Number") }, singleLine = true)
                    OutlinedTextField(instructions, { instructions = it }, label = { Text("Instructions") })
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (name.isBlank() || number.isBlank()) return@Button
                    val method = (editing ?: PaymentMethodDto(sortOrder = methods.size))
                        .copy(name = name.trim(), number = number.trim(), instructions = instructions.trim())
                    coroutineScope.launch {
                        // method was built before the launch. When editing, it is a copy of the
                        // current method, so its id and sortOrder are kept. A new method gets
                        // sortOrder methods.size: with 3 methods listed, it gets 3. A blank name
                        // or number returns before this point and leaves the dialog open.
                        val res = paymentRepo.savePaymentMethod(method)
                        if (res.isSuccess) {
                            // Logged only after a successful save. The detail text is "name:
                            // number".
                            configRepo.logAdminAction(adminUid, "SAVE_PAYMENT_METHOD", method.id, "${method.name}: ${method.number}")
                            showDialog.value = false
                        }
                        // On failure the dialog stays open and the toast shows the exception's
                        // message. On success the toast reads "Saved".
                        Toast.makeText(context, res.exceptionOrNull()?.message ?: "Saved", Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Save") }
            },
            dismissButton = {
                Row {
                    // Delete is offered only when an existing method is being edited; add mode
                    // shows Cancel alone.
                    if (editing != null) {
                        TextButton(onClick = {
                            coroutineScope.launch {
                                // Deletes without confirmation. The method is logged and the
                                // dialog closed only when the delete succeeds; a failed delete
                                // leaves the dialog open and shows nothing.
                                if (paymentRepo.deletePaymentMethod(editing.id).isSuccess) {
                                    configRepo.logAdminAction(adminUid, "DELETE_PAYMENT_METHOD", editing.id, editing.name)
                                    showDialog.value = false
                                }
                            }
                        }) { Text("Delete", color = statusRejected) }
                    }
                    // Cancel only closes the dialog. Any edited text is replaced by the
                    // LaunchedEffect the next time the dialog opens.
                    TextButton(onClick = { showDialog.value = false }) { Text("Cancel") }
                }
            },
            containerColor = navySurface
        )
    }
}
