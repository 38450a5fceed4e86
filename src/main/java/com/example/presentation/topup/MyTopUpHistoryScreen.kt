/*
 * Shows the signed-in user's top-up orders through the shared OrderListScaffold, with a status
 * text coloured by order state inside each card's chip.
 */
package com.example.presentation.topup

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.TopUpOrderDto
import com.example.data.repositories.TopUpRepository
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.OrderListScaffold
import com.example.ui.theme.executeGreen
import com.example.ui.theme.goldAccentLight
import com.example.ui.theme.statusRejected
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.flowOf

/** The signed-in user's top-up orders, newest first, each with its status. */
@Composable
fun MyTopUpHistoryScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val repo = remember { TopUpRepository() }
    val user by sessionViewModel.currentUser.collectAsState()
    val uid = user?.userId.orEmpty()
    // Keyed on uid; with no user it collects flowOf(emptyList()) and never queries the repository
    // with an empty id.
    val orders by remember(uid) {
        if (uid.isBlank()) flowOf(emptyList()) else repo.observeMyTopUpOrders(uid)
    }.collectAsState(initial = emptyList())
    // Remembered, so one formatter serves every card across recompositions.
    val format = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    // Arguments in order: title, back action, empty-list text, orders, the order id as each item's
    // key, and the card body.
    OrderListScaffold("My Top-Ups", onNavigateBack, "কোনো Top-Up অর্ডার নেই", orders, { it.orderId }) { order ->
        TopUpOrderCardContent(order, format)
    }
}

/** Status text inside the order card's chip, coloured like the chip's border. */
@Composable
internal fun StatusChipContent(dto: TopUpOrderDto) {
    // delivered shows in green and rejected in statusRejected; every other status falls to
    // goldAccentLight.
    Text(
        dto.status.uppercase(),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = when (dto.status) {
            "delivered" -> executeGreen
            "rejected" -> statusRejected
            else -> goldAccentLight
        },
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
