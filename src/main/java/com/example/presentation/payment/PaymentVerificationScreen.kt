/*
 * Shows the signed-in user's verification state by combining three reactive sources: the user from
 * the session view model, that user's latest payment from PaymentRepository, and the notice texts
 * from ConfigRepository. One status string is derived from these sources. It picks the card's
 * label, colour and message and also which action button appears. Navigation stays with the
 * caller: each button and the logout action only invokes one of the passed callbacks. Each new
 * emission from any source recomposes the screen with the newer data.
 */
package com.example.presentation.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.NoticeDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PaymentRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.executeGreen
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navyBorder
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusPending
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.flow.flowOf

/**
 * The user's latest payment while the admin reviews it: pending, approved (continue to Home) or
 * rejected (pay again). With no payment the user's own premium status is shown.
 */
@Composable
fun PaymentVerificationScreen(
    sessionViewModel: AuthSessionViewModel,
    onVerified: () -> Unit,
    onGoToPlans: () -> Unit,
    onContactSupport: () -> Unit,
    onLogout: () -> Unit
) {
    // Collected as Compose state, so signing in, signing out or a refreshed user recomposes the
    // screen and can change uid below.
    val currentUser by sessionViewModel.currentUser.collectAsState()
    // With no user, uid is blank instead of null, and the blank check below uses that.
    val uid = currentUser?.userId.orEmpty()
    // Keyed by uid, so the flow and its repository are created again only when the user changes,
    // not on every recomposition. Until the first emission, latest is null, so the status briefly
    // falls back to the user's premiumStatus.
    val latest by remember(uid) {
        // Without a user, a flow of just null is used and no payment query is made.
        if (uid.isBlank()) flowOf(null) else PaymentRepository().observeUserLatestPayment(uid)
    }.collectAsState(initial = null)
    // Created once for as long as this screen stays composed. Until the config arrives, the
    // messages come from a default NoticeDto.
    val notice by remember { ConfigRepository().observeNotice() }.collectAsState(initial = NoticeDto())

    // Copied into a plain local because a delegated property cannot be smart-cast; the null check
    // further down needs the smart cast to read payment fields.
    val payment = latest
    // The payment's status wins over the user's own status. For example, with no payment and
    // premiumStatus "approved", the card reads APPROVED; with neither, status is "none".
    val status = payment?.status ?: currentUser?.premiumStatus ?: "none"
    // The match is exact and case-sensitive, so any other string, such as "Approved" or "expired",
    // falls to the NO PAYMENT branch.
    val (label, color, text) = when (status) {
        "approved" -> Triple("APPROVED", executeGreen, notice.approvedMessage)
        "rejected" -> Triple("REJECTED", statusRejected, notice.rejectedMessage)
        "pending" -> Triple("PENDING", statusPending, notice.pendingMessage)
        else -> Triple("NO PAYMENT", textSecondary, "No payment has been submitted yet.")
    }

    Scaffold(
        topBar = {
            AppTopBar(
                title = "Payment Verification",
                actions = {
                    IconButton(onClick = onLogout) {
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Logout")
                    }
                }
            )
        },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The border uses the same status colour as the label, so the card's outline follows
            // the state.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = navySurface),
                border = BorderStroke(1.dp, color)
            ) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(label, color = color, fontSize = 20.sp, fontWeight = FontWeight.Black)
                    Text(text, color = textPrimary)
                    // When the status came from premiumStatus alone, only the label and message
                    // are shown, with no payment details.
                    if (payment != null) {
                        Text("Method: ${payment.method}", color = textSecondary)
                        Text("TrxID: ${payment.transactionId}", color = textSecondary)
                        Text("Amount: ${payment.amount}", color = textSecondary)
                        // The note row is left out entirely when the admin wrote nothing or only
                        // spaces.
                        if (payment.adminNote.isNotBlank()) Text("Note: ${payment.adminNote}", color = textSecondary)
                    }
                }
            }
            // Approved and pending both lead to onVerified, differing only in button style and
            // text. Rejected, "none" and any unmatched status lead to onGoToPlans.
            when (status) {
                "approved" -> Button(onClick = onVerified, modifier = Modifier.fillMaxWidth()) { Text("Continue") }
                "pending" -> OutlinedButton(onClick = onVerified, modifier = Modifier.fillMaxWidth()) { Text("Back to Home") }
                else -> Button(onClick = onGoToPlans, modifier = Modifier.fillMaxWidth()) {
                    Text(if (status == "rejected") "Try Again" else "Add Balance")
                }
            }
            // Shown under every status, including approved.
            OutlinedButton(onClick = onContactSupport, modifier = Modifier.fillMaxWidth()) { Text("Contact Support") }
        }
    }
}
