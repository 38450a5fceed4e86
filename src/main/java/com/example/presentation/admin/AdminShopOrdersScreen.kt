/*
 * An admin screen that collects a stream of shop orders from the shop repository into Compose
 * state and filters it by the selected tab. It then shows the matching orders as cards in a lazy
 * list. Each card is drawn by OrderCardContent, and every card gets the same coroutine scope,
 * repositories, current-user state, date format and a single shared isOperating flag.
 */
package com.example.presentation.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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

/**
 * The composable takes the session view model to read the current user and calls onNavigateBack
 * from the top bar's back button.
 */
@Composable
fun AdminShopOrdersScreen(sessionViewModel: AuthSessionViewModel, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The repositories are wrapped in remember so the same instances survive recompositions
    // instead of being rebuilt on each one.
    val shopRepo = remember { ShopRepository() }
    val configRepo = remember { ConfigRepository() }
    // This stays a State object rather than a delegated value, so cards receive the holder and
    // read the user when they use it.
    val currentUser = sessionViewModel.currentUser.collectAsState()
    // Starting from emptyList means the empty-category message shows until the first list arrives.
    val orders by shopRepo.observeAllOrders().collectAsState(initial = emptyList())
    var selectedTab by remember { mutableStateOf(0) }
    // There is one MutableState for the whole screen, so every card reads and writes the same
    // flag.
    val isOperating = remember { mutableStateOf(false) }
    
    // The pattern renders, for example, "05 Mar, 02:30 PM" in an English locale; remember keeps
    // one formatter instance across recompositions.
    val dateFormat = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    // Tabs: 0 = pending, 1 = completed, 2 = cancelled, anything else shows all orders
    val filteredOrders = remember(orders, selectedTab) {
        // The result is recomputed only when the order list or the tab changes; status matching is
        // exact and case-sensitive, so "Pending" would not match tab 0.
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
                // Index 3 has no branch of its own and falls to the else case.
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
                    // No key is given, so list items are tracked by position.
                    items(filteredOrders) { order ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = navySurface)
                        ) {
                            // A new OrderCardContent is built for each item on each composition,
                            // and its Content is invoked with that object as receiver.
                            with(OrderCardContent(order, dateFormat, context, coroutineScope, shopRepo, configRepo, currentUser, isOperating)) { Content() }
                        }
                    }
                }
            }
        }
    }
}
