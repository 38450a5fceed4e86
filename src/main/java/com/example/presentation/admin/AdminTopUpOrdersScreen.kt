/*
 * Shows every top-up order as a card list for an admin, filtered by a status tab, with a dialog
 * for rejecting one order. All orders come from a repository flow collected as Compose state, and
 * the selected tab narrows them into the list that is drawn. Each card's body and controls are
 * built by AdminTopUpOrderCardContent, and rejection work runs in RejectOrderTask. The screen
 * shares three MutableState holders with both helpers (the busy flag, the order to reject and the
 * reason text) and passes the holders themselves, so those helpers can change what this screen
 * shows.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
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
import com.example.data.models.TopUpOrderDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.TopUpRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.accentCyanLight
import com.example.ui.theme.deepPurpleGlassBorder
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusDelivered
import com.example.ui.theme.statusError
import com.example.ui.theme.statusPending
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Admin list of top-up orders, filtered by status tab. Pending orders can be marked processing,
 * and pending and processing orders delivered or rejected with a reason.
 */
@Composable
fun AdminTopUpOrdersScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    // Passed on to the card helper and to RejectOrderTask rather than used here directly.
    val context = LocalContext.current
    // Coroutines launched here are cancelled when this screen leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    // Kept in remember so one repository instance lasts across recompositions instead of a new one
    // being built on each pass.
    val topUpRepo = remember { TopUpRepository() }
    val configRepo = remember { ConfigRepository() }

    // Kept as a State object rather than read through `by`, so helpers receive the holder and read
    // the user at the moment they run.
    val currentUser = sessionViewModel.currentUser.collectAsState()
    // With an empty initial list, the screen shows the empty-category message until the flow first
    // emits.
    val orders by topUpRepo.observeAllTopUpOrders().collectAsState(initial = emptyList())

    var selectedTab by remember { mutableStateOf(0) } // 0 = Pending, 1 = Delivered, 2 = Rejected, 3 = All
    // A plain MutableState rather than a delegated var, so it can be handed to other functions
    // that set or clear it; while true, the confirm button is disabled.
    val isOperating = remember { mutableStateOf(false) }
    val orderToReject = remember { mutableStateOf<TopUpOrderDto?>(null) }
    val rejectionReason = remember { mutableStateOf("") }

    // Remembered so the formatter is created once and not on every recomposition.
    val dateFormat = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    // Recomputed only when the order list or the tab changes. Tab 0 also takes "processing", so an
    // order marked processing stays under Pending until it is delivered or rejected. For statuses
    // [pending, processing, delivered], tabs 0, 1 and 3 show 2, 1 and 3 orders. Any other status
    // string shows up only under All History.
    val filteredOrders = remember(orders, selectedTab) {
        when (selectedTab) {
            0 -> orders.filter { it.status == "pending" || it.status == "processing" }
            1 -> orders.filter { it.status == "delivered" }
            2 -> orders.filter { it.status == "rejected" }
            else -> orders
        }
    }

    Scaffold(
        topBar = {
            AppTopBar(title = "Top-Up Orders", showBackButton = true, onBackClick = onNavigateBack)
        },
        containerColor = navyBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Tabs
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = navySurface,
                contentColor = accentCyanLight
            ) {
                // Each tab only writes selectedTab, and that change re-runs the filter above
                // through its remember keys.
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Pending") })
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Delivered") })
                Tab(selected = selectedTab == 2, onClick = { selectedTab = 2 }, text = { Text("Rejected") })
                Tab(selected = selectedTab == 3, onClick = { selectedTab = 3 }, text = { Text("All History") })
            }

            // The check is on the filtered list, so this message appears even when other tabs
            // still hold orders.
            if (filteredOrders.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No top-up orders in this category", color = textSecondary)
                }
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(filteredOrders) { dto ->
                        // Card with request details and its status controls
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = navySurface)
                        ) {
                            // The helper returns a function that is called with the Card's
                            // ColumnScope as `this`, and that function draws the card body. If the
                            // helper sets orderToReject to a non-null order, the rejection dialog
                            // below opens for that order.
                            AdminTopUpOrderCardContent(dto, coroutineScope, topUpRepo, currentUser, dateFormat, configRepo, context, isOperating, orderToReject, rejectionReason)(this)
                        }
                    }
                }
            }
        }
    }

    // Dialog for rejecting orders
    orderToReject.value?.let { dto ->
        AlertDialog(
            onDismissRequest = { orderToReject.value = null },
            title = { Text("Reject Top-Up Order") },
            text = {
                Column {
                    // dto is the order read from orderToReject when the dialog is composed, so the
                    // text and the task both refer to that same order.
                    Text("Enter rejection reason for ${dto.userName}:", color = textSecondary, fontSize = 13.sp)
                    Spacer(modifier = Modifier.height(10.dp))
                    // Reject fills in a default reason each time it is tapped, so text typed for
                    // one order does not carry over to the next.
                    OutlinedTextField(
                        value = rejectionReason.value,
                        onValueChange = { rejectionReason.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Reason") }
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        isOperating.value = true
                        coroutineScope.launch {
                            // isOperating is set before the coroutine starts, so the button is
                            // disabled at once and a quick second tap cannot start a second task.
                            // The task receives the state holders, not their current values.
                            RejectOrderTask(topUpRepo, dto, configRepo, context, currentUser, rejectionReason, isOperating, orderToReject).execute()
                        }
                    },
                    enabled = !isOperating.value,
                    colors = ButtonDefaults.buttonColors(containerColor = statusRejected)
                ) {
                    Text("CONFIRM REJECTION")
                }
            },
            dismissButton = {
                TextButton(onClick = { orderToReject.value = null }) {
                    // Cancel only clears orderToReject, and it does not touch isOperating or the
                    // reason text.
                    Text("CANCEL")
                }
            },
            containerColor = navySurface
        )
    }
}
