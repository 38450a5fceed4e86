/*
 * Shows the signed-in user's shop orders through OrderListScaffold, one row per order with name,
 * quantity, price, time and status. The user id comes from the session, and orders are observed
 * from ShopRepository under that id. An empty id gets an empty list instead of a repository query.
 */
package com.example.presentation.shop

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.OrderListScaffold
import com.example.ui.theme.AccentYellow
import com.example.ui.theme.executeGreen
import com.example.ui.theme.goldAccentLight
import com.example.ui.theme.statusRejected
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
    // With no signed-in user, uid is empty.
    val uid = user?.userId.orEmpty()
    // Keyed on uid, so signing in as a different user swaps the flow. A blank uid gets a flow of
    // one empty list rather than a query.
    val orders by remember(uid) {
        if (uid.isBlank()) flowOf(emptyList()) else shopRepo.observeMyOrders(uid)
    }.collectAsState(initial = emptyList())
    // The formatter is created once per composition with the default locale and uses a 12-hour
    // clock with an AM or PM marker.
    val format = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    // The arguments are, in order: the title, the back handler, the empty-state text, the orders,
    // and a selector that returns each order's orderId.
    OrderListScaffold("My Orders", onBack, "কোনো অর্ডার নেই", orders, { it.orderId }) { order ->
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(order.productName, color = textPrimary, fontWeight = FontWeight.Bold)
                // toInt truncates the price, so 499.9 shows as 499.
                Text("Qty ${order.quantity} • ${order.totalPrice.toInt()} ৳", color = AccentYellow, fontSize = 12.sp)
                // createdAt is passed to Date as milliseconds since the epoch.
                Text(format.format(Date(order.createdAt)), color = textSecondary, fontSize = 11.sp)
            }
            // The status is upper-cased only for display. Color matching uses the raw value and is
            // case-sensitive: only exactly completed or cancelled get their own colors, and
            // anything else is gold.
            Text(
                order.status.uppercase(),
                color = when (order.status) {
                    "completed" -> executeGreen
                    "cancelled" -> statusRejected
                    else -> goldAccentLight
                },
                fontSize = 11.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}
