/*
 * Composes and sends an in-app notification, and lists the ones already sent. Four text fields
 * hold the draft. Send requires a title and a body, trims every field into an AppNotificationDto
 * and hands it to ContentRepository. The form is cleared only when the send succeeds. The sent
 * list comes from the repository's notifications flow, so sends and deletes show up when that flow
 * emits, not through any local change to the list.
 */
package com.example.presentation.admin

import android.widget.Toast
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.AppNotificationDto
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.errorCrimson
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** Sends a notification to everyone or to one user, and lists the sent ones for deletion. */
@Composable
fun AdminNotificationsScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { ContentRepository() }
    // Empty until the first emission; remember keeps a single subscription across recompositions.
    val sent by remember { repo.observeNotifications() }.collectAsState(initial = emptyList())
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var link by remember { mutableStateOf("") }
    // A blank value means the notification goes to everyone, and the sent list labels such entries
    // "Everyone".
    var targetUserId by remember { mutableStateOf("") }

    Scaffold(topBar = { AppTopBar("Notifications", showBack = true, onBack = onNavigateBack) }, containerColor = navyBackground) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The form is the first lazy item, so it scrolls away together with the sent list
            // below it.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Title") })
                    OutlinedTextField(body, { body = it }, Modifier.fillMaxWidth(), label = { Text("Body") }, minLines = 2)
                    OutlinedTextField(link, { link = it }, Modifier.fillMaxWidth(), label = { Text("Link or route (optional)") })
                    OutlinedTextField(targetUserId, { targetUserId = it }, Modifier.fillMaxWidth(), label = { Text("User ID (blank = everyone)") })
                    Button(
                        onClick = {
                            if (title.isBlank() || body.isBlank()) {
                                Toast.makeText(context, "Title and body are required", Toast.LENGTH_SHORT).show()
                                // return@Button leaves only the click handler, so nothing is
                                // launched and the fields keep their text.
                                return@Button
                            }
                            scope.launch {
                                // Every field is trimmed, so a whitespace-only link or user id is
                                // sent as empty text. On success all four fields are cleared and
                                // "Notification sent" is shown. On failure the form keeps its text
                                // and a toast shows the error message, or "Send failed" when there
                                // is none.
                                repo.sendNotification(AppNotificationDto(title = title.trim(), body = body.trim(), link = link.trim(), targetUserId = targetUserId.trim()))
                                    .onSuccess { title = ""; body = ""; link = ""; targetUserId = ""; Toast.makeText(context, "Notification sent", Toast.LENGTH_SHORT).show() }
                                    .onFailure { Toast.makeText(context, it.message ?: "Send failed", Toast.LENGTH_SHORT).show() }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
                    ) { Text("Send", fontWeight = FontWeight.Bold) }
                }
            }
            // Rows are keyed by notificationId, so each card keeps its identity as items come and
            // go. The ids must be unique within the list, because LazyColumn rejects duplicate
            // keys.
            items(sent, key = { it.notificationId }) { n ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface)
                ) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the text column the width left over after the delete
                        // button.
                        Column(Modifier.weight(1f)) {
                            Text(n.title, color = textPrimary, fontWeight = FontWeight.Bold)
                            Text(n.body, color = textSecondary, fontSize = 13.sp)
                            // ifBlank turns an empty or whitespace-only target into "Everyone",
                            // matching the rule on the send form.
                            Text(n.targetUserId.ifBlank { "Everyone" }, color = textMuted, fontSize = 11.sp)
                        }
                        // Deletes at once, with no confirmation and no message. The card
                        // disappears only when the notifications flow emits a list without it.
                        IconButton(onClick = { scope.launch { repo.deleteNotification(n.notificationId) } }) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete", tint = errorCrimson)
                        }
                    }
                }
            }
        }
    }
}
