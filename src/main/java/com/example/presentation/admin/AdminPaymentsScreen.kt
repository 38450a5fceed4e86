/*
 * Shows admins every payment from PaymentRepository, sorted into status tabs, and lets them reject
 * a payment with a reason. The payment stream and the session's current user are collected as
 * Compose state, and the list is filtered by the selected tab. Each payment is drawn in a card by
 * AdminPaymentCardContent, which gets the shared busy flag, reject-target and reason state
 * holders. While the reject target holds a payment, the dialog at the end is shown. Confirming
 * runs the rejection in a coroutine, then logs an admin action and closes the dialog only if it
 * succeeded.
 */
package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import com.example.data.models.PaymentDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PaymentRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.accentCyanLight
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun AdminPaymentsScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one repository across recompositions; without it a new instance would be
    // built on every recomposition.
    val paymentRepo = remember { PaymentRepository() }
    val configRepo = remember { ConfigRepository() }
    // The State object is kept as well as the delegated value so it can be handed to the card
    // content, which then reads the same user state.
    val currentUserState = sessionViewModel.currentUser.collectAsState()
    val currentUser by currentUserState
    
    // The initial empty list means the screen shows the "No payments" message until the stream
    // first emits.
    val payments by paymentRepo.observeAllPayments().collectAsState(initial = emptyList())
    
    val tabTitles = listOf("Pending", "Approved", "Rejected", "All")
    var selectedTab by remember { mutableStateOf(0) }
    // Each piece of state is held both as a MutableState object and as a delegated variable, so
    // the card content and the dialog below work on the same state.
    val paymentToRejectState = remember { mutableStateOf<PaymentDto?>(null) }
    var paymentToReject by paymentToRejectState
    val rejectionReasonState = remember { mutableStateOf("") }
    var rejectionReason by rejectionReasonState
    val isOperatingState = remember { mutableStateOf(false) }
    var isOperating by isOperatingState
    
    // Remembered so the formatter is not rebuilt on recomposition; it prints day, short month name
    // and 12-hour time with AM/PM in the device locale.
    val dateFormat = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    // Tab index 3 ("All") falls through to the unfiltered list
    val filteredPayments = remember(payments, selectedTab) {
        // Recomputed only when the payment list or the tab changes. Status is compared as an exact
        // lowercase string, so a payment with status "Pending" would appear only under the "All"
        // tab.
        when (selectedTab) {
            0 -> payments.filter { it.status == "pending" }
            1 -> payments.filter { it.status == "approved" }
            2 -> payments.filter { it.status == "rejected" }
            else -> payments
        }
    }

    Scaffold(
        topBar = { AppTopBar("Manage Payments", true, onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = navySurface,
                contentColor = accentCyanLight
            ) {
                // A tab's index is its position in tabTitles, and the filter's when branches
                // depend on that order, so reordering the titles requires changing the filter too.
                tabTitles.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = { Text(title) }
                    )
                }
            }
            if (filteredPayments.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No payments in this category", color = textSecondary)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp), contentPadding = PaddingValues(vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(filteredPayments) { payment ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = navySurface)
                        ) {
                            // The card content is built with the state holders rather than their
                            // current values, and its invoke renders the card inside this Card's
                            // scope.
                            with(AdminPaymentCardContent(payment, dateFormat, coroutineScope, paymentRepo, currentUserState, configRepo, context, isOperatingState, paymentToRejectState, rejectionReasonState)) { invoke() }
                        }
                    }
                }
            }
        }
    }

    // Dismissing or cancelling clears only the target; the typed reason is kept and shows up again
    // when the dialog next opens.
    paymentToReject?.let { payment ->
        AlertDialog(
            onDismissRequest = { paymentToReject = null },
            title = { Text("Reject Payment Request", color = Color.White, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text("Enter rejection reason for ${payment.userName}:", color = textSecondary, fontSize = 13.sp)
                    Spacer(modifier = Modifier.height(10.dp))
                    OutlinedTextField(value = rejectionReason, onValueChange = { rejectionReason = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Reason") })
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        isOperating = true
                        coroutineScope.launch {
                            // Falls back to the literal "admin" when no user is loaded, and that
                            // id is used for both the rejection and the log entry.
                            val adminUid = currentUser?.userId ?: "admin"
                            // Only isSuccess of the returned Result is used, so any error detail
                            // is dropped and the user sees a generic failure toast.
                            val success = paymentRepo.rejectPayment(payment.id, payment.userId, adminUid, rejectionReason).isSuccess
                            // The audit entry is written only after a successful rejection, and
                            // its own outcome is not checked.
                            if (success) configRepo.logAdminAction(adminUid, "REJECT_PAYMENT", payment.id, "Rejected ${payment.amount} from ${payment.userName}: $rejectionReason")
                            Toast.makeText(context, if (success) "Payment rejected" else "Failed to reject payment", Toast.LENGTH_SHORT).show()
                            // The busy flag is reset on both outcomes so the Reject button is
                            // enabled again. On failure the dialog stays open with the reason
                            // kept, so the admin can retry.
                            isOperating = false
                            if (success) {
                                rejectionReason = ""
                                paymentToReject = null
                            }
                        }
                    },
                    enabled = !isOperating,
                    colors = ButtonDefaults.buttonColors(containerColor = statusRejected)
                ) { Text("Reject") }
            },
            dismissButton = { TextButton(onClick = { paymentToReject = null }) { Text("Cancel", color = textSecondary) } },
            containerColor = navySurface
        )
    }
}
