/*
 * Edits the five notice texts held in one stored NoticeDto and keeps a list of admin notices. Both
 * come from ConfigRepository as flows collected into state. Each text field edits a local copy
 * seeded from the latest stored notice. The Save button hands all five copies, together with the
 * stored notice, to saveAllNotices. Admin notices are shown as bullets and are added one at a
 * time, each through addAdminNotice.
 */
package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.models.NoticeDto
import com.example.data.repositories.ConfigRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** The app's notice texts (home, account created, payment, disclaimer, support) and the admin notices. */
@Composable
fun AdminNoticesScreen(sessionViewModel: AuthSessionViewModel, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val configRepo = remember { ConfigRepository() }
    // Kept as a State object rather than a delegated value. Its value serves as the remember key
    // below, and the State itself is passed on to saveAllNotices.
    val notice = remember { configRepo.observeNotice() }.collectAsState(initial = NoticeDto())
    val adminNotices by remember { configRepo.observeAdminNotices() }.collectAsState(initial = emptyList())

    // Seeded again from each stored value that arrives, so the fields show what is saved.
    val homeNotice = remember(notice.value) { mutableStateOf(notice.value.homeNotice) }
    // All five fields are keyed on the whole notice. A change to any one stored text therefore
    // reseeds every field, and unsaved edits in the other fields are dropped.
    val accountCreatedNotice = remember(notice.value) { mutableStateOf(notice.value.accountCreatedNotice) }
    val paymentNotice = remember(notice.value) { mutableStateOf(notice.value.paymentNotice) }
    val disclaimer = remember(notice.value) { mutableStateOf(notice.value.disclaimer) }
    val supportMessage = remember(notice.value) { mutableStateOf(notice.value.supportMessage) }
    // Not keyed on the stored notice, so a draft admin notice survives updates to the five texts.
    val newAdminNotice = remember { mutableStateOf("") }

    Scaffold(
        topBar = { AppTopBar("Notices", true, onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each label is paired with its state so that one loop draws all five fields. The
            // order of this list is the order the fields appear on screen.
            listOf(
                "Home Notice" to homeNotice,
                "Account Created Notice" to accountCreatedNotice,
                "Payment Notice" to paymentNotice,
                "Disclaimer" to disclaimer,
                "Support Message" to supportMessage
            ).forEach { (label, state) ->
                OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, minLines = 2)
            }
            Button(
                onClick = {
                    scope.launch {
                        // The save runs in the screen's scope. What gets written, and any message
                        // shown, is decided by saveAllNotices.
                        saveAllNotices(configRepo, context, notice, accountCreatedNotice, paymentNotice, homeNotice, disclaimer, supportMessage)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
            ) { Text("Save All Notices", fontWeight = FontWeight.Bold) }

            Text("Admin Notices", color = textPrimary, fontWeight = FontWeight.Bold)
            // Each admin notice string is drawn as its own bullet line, in the order the flow
            // delivers them.
            adminNotices.forEach { Text("• $it", color = textSecondary) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(newAdminNotice.value, { newAdminNotice.value = it }, Modifier.weight(1f), label = { Text("New admin notice") })
                // Text is trimmed first, and empty or whitespace-only input is ignored without any
                // message.
                Button(onClick = {
                    val text = newAdminNotice.value.trim()
                    if (text.isNotEmpty()) {
                        scope.launch {
                            // addAdminNotice returns a Result. On success only the input is
                            // cleared, and the list updates through the adminNotices flow. On
                            // failure a toast shows the error's message, or "Add failed" when
                            // there is none, and the typed text is kept.
                            configRepo.addAdminNotice(text).onSuccess { newAdminNotice.value = "" }
                                .onFailure { Toast.makeText(context, it.message ?: "Add failed", Toast.LENGTH_SHORT).show() }
                        }
                    }
                }) { Text("Add") }
            }
        }
    }
}
