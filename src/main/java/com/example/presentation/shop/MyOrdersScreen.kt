package com.example.presentation.shop

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.repositories.ShopRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.AccentYellow
import com.example.ui.theme.executeGreen
import com.example.ui.theme.goldAccentLight
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navyBorder
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.flowOf

/** The signed-in user's gadget shop orders, newest first, each with its status. */
@Composable
fun MyOrdersScreen(
    sessionViewModel: AuthSessionViewModel,
    onBack: () -> Unit
) {
    val shopRepo = remember { ShopRepository() }
    val user by sessionViewModel.currentUser.collectAsState()
    val uid = user?.userId.orEmpty()
    val orders by remember(uid) {
        if (uid.isBlank()) flowOf(emptyList()) else shopRepo.observeMyOrders(uid)
    }.collectAsState(initial = emptyList())
    val format = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    Scaffold(
        containerColor = navyBackground,
        topBar = { AppTopBar("My Orders", true, onBack) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (orders.isEmpty()) item { Text("কোনো অর্ডার নেই", color = textMuted) }
            items(orders, key = { it.orderId }) { order ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface),
                    border = BorderStroke(1.dp, navyBorder)
                ) {
                    Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(order.productName, color = textPrimary, fontWeight = FontWeight.Bold)
                            Text("Qty ${order.quantity} • ${order.totalPrice.toInt()} ৳", color = AccentYellow, fontSize = 12.sp)
                            Text(format.format(Date(order.createdAt)), color = textSecondary, fontSize = 11.sp)
                        }
                        Text(
                            order.status.uppercase(),
                            color = when (order.status) {
                                "delivered" -> executeGreen
                                "cancelled" -> statusRejected
                                else -> goldAccentLight
                            },
                            fontSize = 11.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
