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
import com.example.utils.CurrencyUtils
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Admin list of top-up orders, filtered by status tab. Pending and processing orders can be
 * approved, which delivers codes, or rejected with a reason, which refunds the amount.
 */
@Composable
fun AdminTopUpOrdersScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    // Captured here so toasts can be shown from the coroutines after their suspending calls
    // return.
    val context = LocalContext.current
    // Coroutines launched here are cancelled when this screen leaves the composition. Their
    // finally blocks still run and reset isOperating.
    val coroutineScope = rememberCoroutineScope()
    // Remembered so recompositions reuse the same repository instances.
    val topUpRepo = remember { TopUpRepository() }
    val configRepo = remember { ConfigRepository() }

    val currentUser by sessionViewModel.currentUser.collectAsState()
    // Starts as an empty list, so the empty-category message shows until the first emission
    // arrives.
    val orders by topUpRepo.observeAllTopUpOrders().collectAsState(initial = emptyList())

    var selectedTab by remember { mutableStateOf(0) } // 0 = Pending, 1 = Delivered, 2 = Rejected, 3 = All
    var isOperating by remember { mutableStateOf(false) }
    var orderToReject by remember { mutableStateOf<TopUpOrderDto?>(null) }
    var rejectionReason by remember { mutableStateOf("") }

    val dateFormat = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    // Recomputed only when the order list or tab changes. The branch numbers must match the Tab
    // order below.
    val filteredOrders = remember(orders, selectedTab) {
        when (selectedTab) {
            // The Pending tab also holds "processing" orders, the same two statuses that get
            // action buttons below.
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
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Pending") })
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Delivered") })
                Tab(selected = selectedTab == 2, onClick = { selectedTab = 2 }, text = { Text("Rejected") })
                Tab(selected = selectedTab == 3, onClick = { selectedTab = 3 }, text = { Text("All History") })
            }

            // The message is shown per tab, so it can appear even when other tabs hold orders.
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
                        // Card with request details
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = navySurface)
                        ) {
                            Column(modifier = Modifier.padding(16.dp)) {
                                // Header: User and Timestamp
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column {
                                        Text(dto.userName, fontWeight = FontWeight.Bold, color = textPrimary, fontSize = 15.sp)
                                        Text("ID Account: ${dto.userEmail}", fontSize = 11.sp, color = textSecondary)
                                        Text("Date: ", fontSize = 11.sp, color = textSecondary)
                                    }
                                    Column(horizontalAlignment = Alignment.End) {
                                        Text(CurrencyUtils.formatCurrency(dto.amount), fontWeight = FontWeight.Black, color = accentCyanLight, fontSize = 16.sp)
                                        // Any status other than delivered or rejected, including
                                        // processing, uses the pending color.
                                        Text("Status: ${dto.status.uppercase()}", fontSize = 10.sp, color = when (dto.status) {
                                            "delivered" -> statusDelivered
                                            "rejected" -> statusRejected
                                            else -> statusPending
                                        })
                                    }
                                }

                                Spacer(modifier = Modifier.height(8.dp))
                                HorizontalDivider(color = deepPurpleGlassBorder)
                                Spacer(modifier = Modifier.height(8.dp))

                                // Package details
                                Column {
                                    Text("Package Alias:", fontWeight = FontWeight.Black, fontSize = 11.sp, color = accentCyanLight)
                                    Text(dto.packageAlias, fontSize = 12.sp, color = textSecondary)
                                }

                                Spacer(modifier = Modifier.height(8.dp))

                                // Requested Codes
                                if (dto.status != "rejected") {
                                    Column {
                                        Text("PlayerIds from CSV:", fontWeight = FontWeight.Black, fontSize = 11.sp, color = accentCyanLight)
                                        // Player IDs and codes are paired by index. With 3 player
                                        // IDs and 2 codes, the third line shows only the player
                                        // ID.
                                        dto.playerIds.forEachIndexed { index, pid ->
                                            Text("• $pid" + (if (index < dto.userCodes.size) " -> Code: ${dto.userCodes[index]}" else ""), fontSize = 12.sp, color = accentCyanLight, fontWeight = FontWeight.SemiBold)
                                        }
                                    }
                                } else {
                                    // A rejected order with no stored reason shows nothing in this
                                    // section.
                                    dto.rejectionReason?.let { reason ->
                                        Column {
                                            Text("Rejection Cause:", fontWeight = FontWeight.Black, fontSize = 11.sp, color = statusRejected)
                                            Text(reason, fontSize = 12.sp, color = textSecondary)
                                        }
                                    }
                                }

                                // Fulfilled statuses
                                if (dto.status == "delivered") {
                                    // Fulfillment status is read only for delivered orders. It is
                                    // shown only when it is not null.
                                    dto.steamFulfillmentStatus?.let { status ->
                                        Spacer(modifier = Modifier.height(8.dp))
                                        // Only "completed" is shown in the delivered color. Every
                                        // other fulfillment value uses the error color.
                                        Text("Steam Fulfillment: ${status.uppercase()}", fontSize = 11.sp, color = if (status == "completed") statusDelivered else statusError)
                                    }
                                }

                                // Action buttons (PENDING or PROCESSING)
                                if (dto.status == "pending" || dto.status == "processing") {
                                    Spacer(modifier = Modifier.height(16.dp))
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                                    ) {
                                        // Reject Button
                                        OutlinedButton(
                                            onClick = {
                                                orderToReject = dto
                                                rejectionReason = ""
                                            },
                                            enabled = !isOperating,
                                            modifier = Modifier.weight(1f),
                                            border = androidx.compose.foundation.BorderStroke(1.dp, statusRejected),
                                            colors = ButtonDefaults.outlinedButtonColors(contentColor = statusRejected)
                                        ) {
                                            Text("REJECT", fontWeight = FontWeight.Bold)
                                        }

                                        // Approve Button
                                        Button(
                                            onClick = {
                                                isOperating = true
                                                coroutineScope.launch {
                                                    try {
                                                        approveAndDeliver(
                                                            topUpRepo = topUpRepo,
                                                            dto = dto,
                                                            currentUser = currentUser,
                                                            configRepo = configRepo
                                                        )
                                                        Toast.makeText(context, "Approved & Steam Codes Delivered!", Toast.LENGTH_LONG).show()
                                                    } catch (e: Exception) {
                                                        // Any exception from the approval is shown with its
                                                        // message. The order list is not changed here, so it
                                                        // keeps the order's current status.
                                                        Toast.makeText(context, "Error approving: ${e.message}", Toast.LENGTH_LONG).show()
                                                    } finally {
                                                        isOperating = false
                                                    }
                                                }
                                            },
                                            enabled = !isOperating,
                                            modifier = Modifier.weight(1f),
                                            colors = ButtonDefaults.buttonColors(
                                                containerColor = statusDelivered,
                                                contentColor = Color.Black
                                            )
                                        ) {
                                            // Because isOperating is shared, every pending card
                                            // shows this spinner while any single operation runs,
                                            // not just the card that was tapped.
                                            if (isOperating) {
                                                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.Black, strokeWidth = 2.dp)
                                                Spacer(modifier = Modifier.width(8.dp))
                                                Text("PROCESSING...", fontWeight = FontWeight.Bold)
                                            } else {
                                                Text("APPROVE & DELIVER", fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Dialog for rejecting orders
    orderToReject?.let { dto ->
        AlertDialog(
            onDismissRequest = { orderToReject = null },
            title = { Text("Reject Top-Up Order") },
            text = {
                Column {
                    // dto is the order captured when Reject was tapped, not the row currently on
                    // screen.
                    Text("Enter rejection reason for ${dto.userName}:", color = textSecondary, fontSize = 13.sp)
                    Spacer(modifier = Modifier.height(10.dp))
                    // rejectionReason is cleared each time Reject is tapped, so text typed for one
                    // order does not carry over to the next.
                    OutlinedTextField(
                        value = rejectionReason,
                        onValueChange = { rejectionReason = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Reason") }
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        isOperating = true
                        coroutineScope.launch {
                            try {
                                topUpRepo.updateTopUpStatus(
                                    orderId = dto.id,
                                    status = "rejected",
                                    rejectionReason = rejectionReason.ifEmpty { "Rejected by Administrator." }
                                )
                                // REFUND THE AMOUNT TO USER
                                configRepo.updateUserBalance(dto.userId, dto.amount)
                                Toast.makeText(context, "Order rejected and balance refunded!", Toast.LENGTH_SHORT).show()
                                // The dialog is closed only after both calls succeed. On failure
                                // it stays open with the typed reason, so the admin can confirm
                                // again.
                                orderToReject = null
                            } catch (e: Exception) {
                                Toast.makeText(context, "Error rejecting order: ${e.message}", Toast.LENGTH_SHORT).show()
                            } finally {
                                isOperating = false
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = statusRejected)
                ) {
                    Text("CONFIRM REJECTION")
                }
            },
            dismissButton = {
                TextButton(onClick = { orderToReject = null }) {
                    Text("CANCEL")
                }
            },
            containerColor = navySurface
        )
    }
}
