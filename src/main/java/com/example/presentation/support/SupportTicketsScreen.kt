/*
 * Lists the signed-in user's support tickets and lets them open a new one with an optional image.
 * Tickets stream from ContentRepository keyed by user id, and a tap passes the ticket id to the
 * navigation callback. The new-ticket dialog keeps its fields in screen state. The floating button
 * clears them and opens the dialog, the picker uploads an image in a coroutine and fills the
 * attachment URL, and Submit sends a SupportTicketDto to createTicket. The dialog closes only when
 * that call succeeds. ticketStatusColor is also used by the ticket detail screen.
 */
package com.example.presentation.support

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import com.example.data.models.SupportTicketDto
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.uploadGalleryImage
import com.example.ui.theme.errorRed
import com.example.ui.theme.executeGreen
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusPending
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.util.Date
import kotlinx.coroutines.launch

/** Colour of a ticket status: open, answered or closed. */
internal fun ticketStatusColor(status: String): Color = when (status) {
    "open" -> statusPending
    "answered" -> executeGreen
    else -> textMuted
}

@Composable
fun SupportTicketsScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigate: (String) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { ContentRepository() }
    val user by sessionViewModel.currentUser.collectAsState()
    val uid = user?.userId.orEmpty()
    // Keyed on uid, so a change of signed-in user builds a new stream; with no user, uid is empty
    // and the stream is still requested for that empty id.
    val tickets by remember(uid) { repo.observeMyTickets(uid) }.collectAsState(initial = emptyList())

    // Dialog fields live as long as the screen, not the dialog, which is why the floating button
    // resets them before each new ticket.
    var showNew by remember { mutableStateOf(false) }
    var subject by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var attachmentUrl by remember { mutableStateOf("") }
    // Kept as MutableState objects rather than delegated vars so the holders themselves can be
    // handed to uploadGalleryImage.
    val isUploading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // GetContent yields null when the user backs out of the picker, and then nothing changes;
    // isUploading is set before the coroutine starts, so the attach and Submit buttons disable at
    // once.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            isUploading.value = true
            // The lambda given here is the only writer of attachmentUrl besides the floating
            // button's reset, so picking again replaces the earlier URL.
            scope.launch { uploadGalleryImage(context, uri, isUploading, { attachmentUrl = it }, error) }
        }
    }

    // The floating button clears subject, message, attachment and error before showing the dialog,
    // so an earlier draft or error never carries over.
    Scaffold(
        topBar = { AppTopBar("My Tickets", showBack = true, onBack = onBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                subject = ""; message = ""; attachmentUrl = ""; error.value = ""; showNew = true
            }, containerColor = gamingBluePrimary, contentColor = Color.White) {
                Icon(Icons.Default.Add, contentDescription = "New Ticket")
            }
        },
        containerColor = navyBackground
    ) { padding ->
        if (tickets.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No tickets yet. Tap '+' to open one.", color = textSecondary)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Ticket ids key the rows and must be unique; a tap hands the bare ticket id to
                // onNavigate.
                items(tickets, key = { it.ticketId }) { t -> TicketRow(t) { onNavigate(t.ticketId) } }
            }
        }
    }

    if (showNew) {
        // Submit builds the ticket at click time from the trimmed fields, the current user's name
        // and email, and attachmentUrl. It is disabled during an upload, so a ticket is never
        // built before the picker's upload finishes. Success closes the dialog, while failure
        // leaves it open with the error shown.
        AlertDialog(
            onDismissRequest = { showNew = false },
            containerColor = navySurface,
            title = { Text("New Ticket", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(subject, { subject = it }, Modifier.fillMaxWidth(), label = { Text("Subject") })
                    OutlinedTextField(message, { message = it }, Modifier.fillMaxWidth(), label = { Text("Message") }, minLines = 3)
                    TextButton(onClick = { picker.launch("image/*") }, enabled = !isUploading.value) {
                        // Label precedence: an upload in progress wins, then an empty URL, then
                        // the attached state.
                        Text(if (isUploading.value) "Uploading..." else if (attachmentUrl.isBlank()) "Attach image" else "Image attached")
                    }
                    if (error.value.isNotBlank()) Text(error.value, color = errorRed, fontSize = 13.sp)
                }
            },
            confirmButton = {
                Button(onClick = {
                    val u = user
                    scope.launch {
                        // The repository refuses a blank subject or message; its message shows here.
                        repo.createTicket(SupportTicketDto(userId = uid, userName = u?.name.orEmpty(), userEmail = u?.email.orEmpty(),
                            subject = subject.trim(), message = message.trim(), attachmentUrl = attachmentUrl))
                            .onSuccess { showNew = false }
                            .onFailure { error.value = it.message ?: "Could not open the ticket" }
                    }
                }, enabled = !isUploading.value) { Text("Submit") }
            },
            dismissButton = { TextButton(onClick = { showNew = false }) { Text("Cancel", color = textSecondary) } }
        )
    }
}

/** One ticket in a list: subject, who and when, and its status. */
@Composable
internal fun TicketRow(ticket: SupportTicketDto, onClick: () -> Unit) {
    // The whole card is the click target; the title sits in a weighted column that pushes the
    // status to the right edge.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface)
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(ticket.subject, color = textPrimary, fontWeight = FontWeight.Bold)
                // The name falls back to email when blank. The time is updatedAt, read as epoch
                // milliseconds by Date, so the row shows the last change rather than the creation
                // time.
                Text(ticket.userName.ifBlank { ticket.userEmail } + " \u2022 " + dateFmt.format(Date(ticket.updatedAt)), color = textMuted, fontSize = 11.sp)
            }
            // Any status other than open or answered, closed included, gets the muted colour from
            // ticketStatusColor.
            Text(ticket.status.uppercase(), color = ticketStatusColor(ticket.status), fontWeight = FontWeight.Bold, fontSize = 12.sp)
        }
    }
}
