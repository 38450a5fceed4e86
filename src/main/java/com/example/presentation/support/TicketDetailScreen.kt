/*
 * Shows one support ticket as a thread and lets either side reply. The ticket streams from
 * ContentRepository by id. The opening message comes first, then the replies sorted by time. A
 * reply adds a TicketReplyDto and sets the status in one repo.reply call. In admin mode the top
 * bar also toggles the ticket between closed and open.
 */
package com.example.presentation.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import android.widget.Toast
import com.example.data.models.TicketReplyDto
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBlueSurface
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.util.Date
import kotlinx.coroutines.launch

/**
 * One ticket's thread for both sides: the user's own ticket, or any ticket in admin mode, where
 * replies come from "admin" and the ticket can be closed and reopened.
 */
@Composable
fun TicketDetailScreen(
    ticketId: String,
    sessionViewModel: AuthSessionViewModel,
    isAdminMode: Boolean,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { ContentRepository() }
    val user by sessionViewModel.currentUser.collectAsState()
    // Keyed on ticketId; the value is null until the first ticket arrives, which keeps the list
    // hidden behind the loading text.
    val ticket by remember(ticketId) { repo.observeTicket(ticketId) }.collectAsState(initial = null)
    var text by remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            AppTopBar(ticket?.subject ?: "Ticket", showBack = true, onBack = onBack, actions = {
                val t = ticket
                if (isAdminMode && t != null) {
                    // Only closed leads to open; any other status, answered included, leads to
                    // closed. An answered ticket therefore shows Close and moves to closed.
                    val next = if (t.status == "closed") "open" else "closed"
                    TextButton(onClick = { scope.launch { repo.setTicketStatus(ticketId, next) } }) {
                        Text(if (next == "closed") "Close" else "Reopen", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            })
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The field grows with its text up to 140dp, so a long reply cannot push the send
                // button off the bar.
                OutlinedTextField(text, { text = it }, Modifier.weight(1f).heightIn(max = 140.dp), placeholder = { Text("Write a reply") })
                // The reply is built at click time: the sender side comes from the mode, the name
                // from the current user, and the text is trimmed.
                IconButton(onClick = {
                    val reply = TicketReplyDto(from = if (isAdminMode) "admin" else "user", name = user?.name.orEmpty(), text = text.trim())
                    // An admin reply marks the ticket answered; a user reply opens it again.
                    scope.launch {
                        // The draft is cleared only on success; a failure shows the exception
                        // message in a toast and keeps the text for another try.
                        repo.reply(ticketId, reply, if (isAdminMode) "answered" else "open")
                            .onSuccess { text = "" }
                            .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
                    }
                }) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = gamingBluePrimary) }
            }
        },
        containerColor = navyBackground
    ) { padding ->
        val t = ticket
        // return@Scaffold leaves only the content lambda, so the top and bottom bars still show
        // while the ticket loads.
        if (t == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { Text("Loading...", color = textSecondary) }
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Text("Status: " + t.status.uppercase(), color = ticketStatusColor(t.status), fontWeight = FontWeight.Bold)
            }
            // The opening message belongs to the user, so it counts as the viewer's own only
            // outside admin mode.
            item { Message(t.userName.ifBlank { t.userEmail }, t.message, t.attachmentUrl, t.createdAt, mine = !isAdminMode) }
            // Replies are a map whose values are ordered by at, oldest first. A reply is the
            // viewer's own when its side matches the mode. For example, a user reply in user mode
            // gives (false == false), which is true; the same reply in admin mode gives false.
            items(t.replies.values.sortedBy { it.at }) { r ->
                Message(if (r.from == "admin") "Support" else r.name, r.text, r.attachmentUrl, r.at, mine = (r.from == "admin") == isAdminMode)
            }
        }
    }
}

/**
 * One bubble of the thread; own messages take gamingBlueSurface, all others the navy surface.
 */
@Composable
private fun Message(from: String, text: String, attachmentUrl: String, at: Long, mine: Boolean) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = if (mine) gamingBlueSurface else navySurface)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(from, color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text(text, color = textPrimary)
            // An attachment shows as its URL text, not as an image.
            if (attachmentUrl.isNotBlank()) Text(attachmentUrl, color = gamingBluePrimary, fontSize = 12.sp)
            // at is read as epoch milliseconds and formatted with the shared dateFmt.
            Text(dateFmt.format(Date(at)), color = textMuted, fontSize = 11.sp)
        }
    }
}
