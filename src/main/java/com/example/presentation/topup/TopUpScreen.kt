/*
 * Shows the active top-up packages and sends an order for one of them. Packages and payment
 * methods come from repository flows and the user comes from the session view model. Tapping a
 * package sets selectedPackage, and that non-null value is what shows the order dialog. The
 * dialog's confirm button checks the inputs, then runs submitTopUpOrder in a coroutine; success
 * clears selectedPackage to close the dialog. The form fields are remembered at screen level, so
 * typed values stay when the dialog is closed and opened again.
 */
package com.example.presentation.topup

import android.content.ClipData
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.core.navigation.Screen
import com.example.core.utils.ValidationUtils
import com.example.data.models.PaymentMethodDto
import com.example.data.models.TopUpPackageDto
import com.example.data.repositories.PaymentRepository
import com.example.data.repositories.TopUpRepository
import com.example.presentation.common.AppBottomNavigationBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.executeGreen
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import kotlinx.coroutines.launch

/**
 * sessionViewModel supplies the current user for the admin flag, placeholders and order identity.
 * onNavigateToRoute is only passed on to the bottom navigation bar.
 */
@Composable
fun TopUpScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateToRoute: (String) -> Unit
) {
    val context = LocalContext.current
    // Coroutines started from this scope are cancelled when TopUpScreen leaves composition, and
    // that includes an order submission in progress.
    val scope = rememberCoroutineScope()
    
    // remember keeps one repository instance across recompositions; a new instance is built only
    // when the screen enters composition again.
    val topUpRepository = remember { TopUpRepository() }
    val paymentRepository = remember { PaymentRepository() }
    
    val currentUser by sessionViewModel.currentUser.collectAsState()
    // Until the first emission both lists are empty, so the screen shows only the headings and the
    // dialog shows no payment options.
    val packages by topUpRepository.observePackages().collectAsState(initial = emptyList())
    val paymentMethods by paymentRepository.observePaymentMethods().collectAsState(initial = emptyList())
    
    // Sheet / Dialog state variables
    var selectedPackage by remember { mutableStateOf<TopUpPackageDto?>(null) }
    // Stays null until the effect below picks a default or the user taps an option.
    var selectedMethod by remember { mutableStateOf<PaymentMethodDto?>(null) }
    var playerId by remember { mutableStateOf("") }
    var serverId by remember { mutableStateOf("") }
    // Left blank, the user's stored phone is sent as the sender number.
    var senderNumber by remember { mutableStateOf("") }
    var txid by remember { mutableStateOf("") }
    // Turns the confirm button into a spinner and disables it while an order request is pending.
    var isSubmitting by remember { mutableStateOf(false) }
    
    // Default selection for method
    LaunchedEffect(paymentMethods) {
        // The effect runs again for each new payment-method list but only fills an empty
        // selection, so a user's choice is never overwritten. If every method is disabled,
        // firstOrNull yields null and the selection stays empty. A chosen method is kept even if a
        // later list disables or drops it.
        if (selectedMethod == null && paymentMethods.isNotEmpty()) {
            selectedMethod = paymentMethods.firstOrNull { it.enabled }
        }
    }
    
    // The bottom bar gets the admin flag from role == "admin"; a null user gives false.
    Scaffold(
        containerColor = navyBackground,
        topBar = {
            Text(
                text = "Top Up",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                color = textPrimary,
                fontWeight = FontWeight.Bold
            )
        },
        bottomBar = {
            AppBottomNavigationBar(Screen.TopUp.route, currentUser?.role == "admin", onNavigateToRoute)
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item {
                Text(
                    text = "UC Store",
                    style = MaterialTheme.typography.headlineSmall,
                    color = textPrimary,
                    fontWeight = FontWeight.Black
                )
            }
            
            item {
                Text(
                    text = "Buy PUBG Mobile UC credit packages for instant in-game delivery by Admin.",
                    style = MaterialTheme.typography.bodySmall,
                    color = textMuted
                )
            }
            
            // Inactive packages are filtered out on each rebuild of the list, so a package turned
            // off in the flow disappears without further handling.
            val activePackages = packages.filter { it.active }
            items(activePackages) { pkg ->
                TopUpPackageCard(
                    pkg = pkg,
                    onClick = { selectedPackage = pkg }
                )
            }
        }
    }
    
    // Top Up Form Dialog
    if (selectedPackage != null) {
        // selectedPackage is a delegated var and cannot be smart-cast, so it is captured once and
        // the title and submit lambda use the same package.
        val selected = selectedPackage!!
        AlertDialog(
            onDismissRequest = { selectedPackage = null },
            containerColor = navySurface,
            title = {
                Text(
                    text = "Order ${selected.name} (${selected.price})",
                    color = textPrimary,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    item {
                        OutlinedTextField(
                            value = playerId,
                            onValueChange = { playerId = it },
                            label = { Text("PUBG Player UID") },
                            placeholder = { Text("Player UID") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                    }
                    item {
                        OutlinedTextField(
                            value = serverId,
                            onValueChange = { serverId = it },
                            label = { Text("Optional Server ID") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                    }
                    // Input keeps only digits and '+' and is cut to 15 characters; for example
                    // "+880 17-12" becomes "+8801712". The placeholder shows the user's phone
                    // because that is the value sent when the field is left blank.
                    item {
                        OutlinedTextField(
                            value = senderNumber,
                            onValueChange = { senderNumber = it.filter { c -> c.isDigit() || c == '+' }.take(15) },
                            label = { Text("Sender Number") },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(currentUser?.phone ?: "01XXXXXXXXX") },
                            singleLine = true
                        )
                    }
                    item {
                        Text(
                            text = "Pay via bKash/Nagad/Rocket:",
                            style = MaterialTheme.typography.bodySmall,
                            color = textMuted
                        )
                    }
                    // Only enabled methods can be picked. isSelected compares ids, so a fresh
                    // object from the flow with the same id still shows as selected.
                    val enabledPaymentMethods = paymentMethods.filter { it.enabled }
                    // The copy action puts the method's number on the system clipboard so the user
                    // can paste it into their payment app.
                    items(enabledPaymentMethods) { method ->
                        PaymentMethodRadioOption(
                            method = method,
                            isSelected = selectedMethod?.id == method.id,
                            onClick = { selectedMethod = method },
                            onCopyNumber = {
                                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                                clipboard.setPrimaryClip(ClipData.newPlainText("Copied Number", method.number))
                                Toast.makeText(context, "Number copied", Toast.LENGTH_SHORT).show()
                            }
                        )
                    }
                    item {
                        OutlinedTextField(
                            value = txid,
                            onValueChange = { txid = it },
                            label = { Text("TrxID") },
                            placeholder = { Text("Transaction ID") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (playerId.isBlank()) {
                            // The checks run in order: player UID, payment method, transaction ID,
                            // session. The first one that fails shows a toast and returns from the
                            // click handler, so nothing is submitted. Server ID and sender number
                            // are never checked.
                            Toast.makeText(context, "Please enter Player UID", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (selectedMethod == null) {
                            Toast.makeText(context, "Please choose a payment method", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        if (!ValidationUtils.isValidTransactionId(txid)) {
                            // What counts as a valid transaction ID is decided by
                            // ValidationUtils.isValidTransactionId.
                            Toast.makeText(context, "Please enter a valid Transaction ID", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        
                        val cUser = currentUser
                        if (cUser == null) {
                            // currentUser is copied into cUser so the null check smart-casts; the
                            // delegated property cannot be smart-cast.
                            Toast.makeText(context, "User session not found", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        
                        isSubmitting = true
                        scope.launch {
                            // Blank optional fields are replaced before sending: an empty sender
                            // number becomes the user's phone and an empty server ID becomes
                            // "Global". The method name falls back to "bKash" only if
                            // selectedMethod is null when the call is built. The onSuccess and
                            // onFailure chain handles the returned result.
                            topUpRepository.submitTopUpOrder(
                                userId = cUser.userId,
                                userName = cUser.name,
                                userPhone = senderNumber.ifBlank { cUser.phone },
                                playerId = playerId,
                                pkg = selected,
                                method = selectedMethod?.name ?: "bKash",
                                transactionId = txid,
                                serverId = serverId.ifBlank { "Global" }
                            )
                                .onSuccess {
                                    // Clearing selectedPackage closes the dialog, but the form
                                    // fields keep their values for the next order.
                                    isSubmitting = false
                                    selectedPackage = null
                                    Toast.makeText(context, "UC Order Submitted Successfully! Admin will deliver UC.", Toast.LENGTH_LONG).show()
                                }
                                .onFailure { err ->
                                    isSubmitting = false
                                    // The dialog stays open with its entries so the user can
                                    // retry. A throwable with no message shows "Error: null".
                                    Toast.makeText(context, "Error: ${err.message}", Toast.LENGTH_SHORT).show()
                                }
                        }
                    },
                    enabled = !isSubmitting,
                    colors = ButtonDefaults.buttonColors(containerColor = executeGreen)
                ) {
                    // Together with enabled = !isSubmitting, this keeps a second tap from starting
                    // another order while one is pending.
                    if (isSubmitting) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White)
                    } else {
                        Text("CONFIRM ORDER")
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { selectedPackage = null }) {
                    // Cancel closes the dialog just like a dismiss, but it does not stop a
                    // submission already running, so its result toast can still appear afterwards.
                    Text("CANCEL", color = textMuted)
                }
            }
        )
    }
}
