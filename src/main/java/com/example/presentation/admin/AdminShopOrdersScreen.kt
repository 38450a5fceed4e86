package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.ShopRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.accentCyanLight
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun AdminShopOrdersScreen(sessionViewModel: AuthSessionViewModel, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val shopRepo = remember { ShopRepository() }
    val configRepo = remember { ConfigRepository() }
    val currentUser by sessionViewModel.currentUser.collectAsState()
    // The list starts empty, so the empty-category text shows until the first emission arrives.
    val orders by shopRepo.observeAllOrders().collectAsState(initial = emptyList())
    var selectedTab by remember { mutableStateOf(0) }
    var isOperating by remember { mutableStateOf(false) }
    
    // remember keeps one formatter across recompositions.
    val dateFormat = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    // Tabs: 0 = pending, 1 = completed, 2 = cancelled, anything else shows all orders
    val filteredOrders = remember(orders, selectedTab) {
        when (selectedTab) {
            0 -> orders.filter { it.status == "pending" }
            1 -> orders.filter { it.status == "completed" }
            2 -> orders.filter { it.status == "cancelled" }
            else -> orders
        }
    }

    Scaffold(
        topBar = {
            AppTopBar(title = "Shop Orders", showBackButton = true, onBackClick = onNavigateBack)
        },
        containerColor = navyBackground
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = navySurface,
                contentColor = accentCyanLight
            ) {
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Pending") })
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Completed") })
                Tab(selected = selectedTab == 2, onClick = { selectedTab = 2 }, text = { Text("Cancelled") })
                // Index 3 falls to the else branch of the filter, which shows every order.
                Tab(selected = selectedTab == 3, onClick = { selectedTab = 3 }, text = { Text("All") })
            }

            if (filteredOrders.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No orders in this category", color = textSecondary)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(filteredOrders) { order ->
                        ShopOrderCard(
                            order = order,
                            dateFormat = dateFormat,
                            isOperating = isOperating,
                            onCompleteClick = {
                                if (order.status != "pending") return@ShopOrderCard
                                if (isOperating || order.orderPin.isBlank() || currentUser == null) {
                                    Toast.makeText(context, "Unable to complete this order", Toast.LENGTH_SHORT).show()
                                    return@ShopOrderCard
                                }
                                isOperating = true
                                coroutineScope.launch {
                                    val transferAmount = order.totalCoins
                                    // For items "Tea" ×2 and "Cake" ×1, this gives "Tea x2, Cake
                                    // x1".
                                    val historyItemNames = order.items.joinToString(", ") { "${it.itemName} x${it.quantity}" }
                                    // For example: "Shop Order: Tea x2, Cake x1 | PIN:
                                    // <orderPin>".
                                    val description = "Shop Order: $historyItemNames | PIN: ${order.orderPin}"
                                    // The buyer (senderId) is the sender and the admin mobile is
                                    // the receiver, so the order total moves from buyer to admin.
                                    val request = ConfigModels.PlayCoinTransferRequest(
                                        bazar = "UDHAAR_MARKET", senderMobile = order.senderId, receiverMobile = ADMIN_UPI_MOBILE,
                                        amount = transferAmount, senderPin = "", receiverPin = AdminConfig.ADMIN_PIN, note = description
                                    )
                                    // Coins move first, and the order is marked completed only
                                    // when the transfer reports success. A failed transfer leaves
                                    // the order pending so it can be retried.
                                    val success = configRepo.transferPlayCoins(request)
                                    if (success) {
                                        // currentUser is read again here after the suspend call.
                                        // The fallback number is recorded if it became null
                                        // meanwhile.
                                        shopRepo.updateOrderState(order.id, "completed", "Admin transferred $transferAmount coins", currentUser?.mobile ?: ADMIN_CON_MOBILE)
                                        Toast.makeText(context, "Order completed & coins transferred!", Toast.LENGTH_LONG).show()
                                    } else {
                                        Toast.makeText(context, "Coins routing failed! Check Buyer Wallet.", Toast.LENGTH_LONG).show()
                                    }
                                    // This is reset on both branches so the buttons become usable
                                    // again after the toast.
                                    isOperating = false
                                }
                            },
                            onCancelClick = {
                                if (order.status != "pending") return@ShopOrderCard
                                if (isOperating || currentUser == null) {
                                    Toast.makeText(context, "Unable to cancel this order", Toast.LENGTH_SHORT).show()
                                    return@ShopOrderCard
                                }
                                isOperating = true
                                coroutineScope.launch {
                                    // Cancelling moves no coins and only changes the order state.
                                    // A failed update shows no toast.
                                    val success = shopRepo.updateOrderState(order.id, "cancelled", "Order cancelled by Admin", currentUser?.mobile ?: ADMIN_CON_MOBILE)
                                    if (success) {
                                        Toast.makeText(context, "Order cancelled successfully", Toast.LENGTH_SHORT).show()
                                    }
                                    isOperating = false
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
