/*
 * Shows the profile of the user held in the session view model's currentUser flow. The screen
 * recomposes whenever the session publishes a new user. While that user is null, only a loading
 * line and the logout button appear. Once a user is present, an account card, the referral card
 * and navigation buttons are shown. Every navigation goes through onNavigateToRoute with a Screen
 * route. The bottom bar and logout work the same in both states.
 */
package com.example.presentation.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.navigation.Screen
import com.example.presentation.common.AppBottomNavigationBar
import com.example.presentation.common.AuthSessionViewModel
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

/** The signed-in user's account, plan and device details, referral card, own orders and logout. */
@Composable
fun ProfileScreen(
    sessionVM: AuthSessionViewModel,
    onNavigateToRoute: (String) -> Unit,
    onLogoutComplete: () -> Unit
) {
    // collectAsState turns the session flow into Compose state, so a session refresh elsewhere
    // redraws this screen without any extra wiring.
    val user by sessionVM.currentUser.collectAsState()
    // Remembered so a single formatter is built when the screen enters composition rather than on
    // every recomposition. The pattern gives day, short month name, year and 12-hour time with an
    // AM/PM marker, in the device locale.
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    // The bottom bar marks the admin entry only when role is exactly "admin". A null user counts
    // as not admin.
    Scaffold(
        containerColor = navyBackground,
        topBar = {
            Text(
                "Profile", color = textPrimary, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
            )
        },
        bottomBar = { AppBottomNavigationBar(Screen.Profile.route, user?.role == "admin", onNavigateToRoute) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Copying the delegated state into a local is what lets the compiler smart-cast u to
            // non-null inside the else branch. A by-delegated property cannot be smart-cast.
            val u = user
            if (u == null) {
                Text("লোড হচ্ছে…", color = textMuted)
            } else {
                // The plan line compares the expiry with the clock only when this card recomposes,
                // so an expiry passing while nothing changes leaves the plan name showing until
                // the next recomposition.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface),
                    border = BorderStroke(1.dp, navyBorder)
                ) {
                    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(u.name, color = textPrimary, fontWeight = FontWeight.Black, fontSize = 18.sp)
                        ProfileLine("Email", u.email)
                        ProfileLine("Phone", u.phone)
                        ProfileLine("Role", u.role)
                        // toInt truncates rather than rounds: a balance of 99.9 shows as "99 ৳".
                        ProfileLine("Balance", "${u.balance.toInt()} ৳")
                        // An expiry in the past (or none) shows the free plan.
                        ProfileLine(
                            "Plan",
                            if (u.planExpiryAt > System.currentTimeMillis())
                                "${u.activePlanName} • ${dateFormat.format(Date(u.planExpiryAt))}"
                            else "FREE"
                        )
                        // The device line is skipped entirely when no device was detected. The
                        // refresh rate is truncated, so 119.9 shows as 119 Hz.
                        if (u.detectedDevice.isNotBlank()) ProfileLine(
                            "Device", "${u.detectedDevice} • ${u.deviceDpi} dpi • ${u.deviceRefreshRate.toInt()} Hz"
                        )
                    }
                }
                ReferralCard(user = u, sessionViewModel = sessionVM)
                // Both buttons take weight 1f, so they split the row's width equally whatever
                // their label lengths.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { onNavigateToRoute(Screen.MyOrders.route) }, modifier = Modifier.weight(1f)) {
                        Text("My Orders")
                    }
                    OutlinedButton(onClick = { onNavigateToRoute(Screen.MyTopUpHistory.route) }, modifier = Modifier.weight(1f)) {
                        Text("My Top-Ups")
                    }
                }
                OutlinedButton(onClick = { onNavigateToRoute(Screen.AppSettings.route) }, modifier = Modifier.fillMaxWidth()) {
                    Text("App Settings")
                }
            }
            // Logout sits outside the null check, so it is reachable even while the user is still
            // loading. The session is cleared first, and only then is the caller told to leave the
            // screen.
            Button(
                onClick = {
                    sessionVM.logout()
                    onLogoutComplete()
                },
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = statusRejected)
            ) { Text("Logout", color = Color.White, fontWeight = FontWeight.Bold) }
        }
    }
}

/**
 * One "label: value" line of the account card. A blank value is shown as an em dash, so empty
 * email or phone fields still take a visible line.
 */
@Composable
private fun ProfileLine(label: String, value: String) {
    Row {
        Text("$label: ", color = textSecondary, fontSize = 13.sp)
        Text(value.ifBlank { "—" }, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
