/*
 * Builds an admin's view of paid members straight from AuthRepository's live user stream. Each
 * recomposition reads the clock, keeps users by role, removed flag and expiry, and orders them by
 * expiry timestamp. The result drives both the count in the title and the list of cards, or a
 * centred message when nothing passes the filter.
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
import com.example.data.repositories.AuthRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.executeGreen
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Non-admin users whose plan has not expired, soonest expiry first. */
@Composable
fun AdminVipUsersScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    // remember keeps one repository and one stream across recompositions, so collection is not
    // restarted each time; until the stream first emits, the list is empty and the empty message
    // shows.
    val users by remember { AuthRepository().observeAllUsers() }.collectAsState(initial = emptyList())
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy", Locale.getDefault()) }
    // The clock is read per recomposition, so a plan that runs out while the screen is open drops
    // out only at the next recomposition, such as a new emission from the stream.
    val now = System.currentTimeMillis()
    // Expiry must be strictly later than now. With one user expiring in two days, another in one
    // day and an admin, the list holds the one-day user first, then the two-day one.
    val vipUsers = users.filter { it.role != "admin" && !it.removed && it.planExpiryAt > now }.sortedBy { it.planExpiryAt }

    Scaffold(
        topBar = { AppTopBar("VIP Active Users (${vipUsers.size})", true, onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        if (vipUsers.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No active VIP users", color = textSecondary)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
                contentPadding = PaddingValues(vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // userId is the item key, so it must be unique across the filtered list; Compose
                // rejects duplicate keys.
                items(vipUsers, key = { it.userId }) { user ->
                    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = navySurface)) {
                        Column(Modifier.padding(14.dp)) {
                            Text(user.name.ifBlank { "User" }, color = textPrimary, fontWeight = FontWeight.Bold)
                            Text(user.email, color = textSecondary, fontSize = 12.sp)
                            // planExpiryAt is read as epoch milliseconds, the unit Date expects,
                            // and printed as day, short month name and year in the device locale.
                            Text(
                                "${user.activePlanName} • till ${dateFormat.format(Date(user.planExpiryAt))}",
                                color = executeGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}
