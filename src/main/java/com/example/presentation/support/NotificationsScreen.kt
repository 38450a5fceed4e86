/*
 * Shows the current user's notifications as cards and tracks which ones are read on this device.
 * Notifications arrive as one repository stream and are narrowed to the current user or to
 * everyone. Each card is coloured by whether its id is in the locally stored read set. That set is
 * held as a state copy, so anything that calls markRead must reload it with readIds afterwards, as
 * the top-bar action does, or the cards keep their old colours.
 */
package com.example.presentation.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textMuted
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Locale

/** Date and time under each notification card. */
internal val dateFmt = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())

@Composable
fun NotificationsScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigate: (String) -> Unit,
    onBack: () -> Unit
) {
    // Read ids are loaded and saved through this context, so the same value goes to every markRead
    // and readIds call and to each card's action.
    val context = LocalContext.current
    val repo = remember { ContentRepository() }
    val currentUser by sessionViewModel.currentUser.collectAsState()
    // Without a signed-in user uid is empty, so the filter below keeps only notifications whose
    // target is blank.
    val uid = currentUser?.userId.orEmpty()
    // The stream is remembered once for the screen's life; until its first list arrives, the
    // empty-state text shows.
    val all by remember { repo.observeNotifications() }.collectAsState(initial = emptyList())
    // A blank targetUserId is addressed to everyone; the rest only to their own user.
    val mine = all.filter { it.targetUserId.isBlank() || it.targetUserId == uid }
    // Read state lives on this device; the actions below reload it after marking.
    val readIds = remember { mutableStateOf(repo.readIds(context)) }

    // Mark all read covers only the filtered list, not every notification in the stream, then
    // reloads readIds so all cards turn muted at once.
    Scaffold(
        topBar = {
            AppTopBar("Notifications", showBack = true, onBack = onBack, actions = {
                IconButton(onClick = {
                    repo.markRead(context, mine.map { it.notificationId }); readIds.value = repo.readIds(context)
                }) { Icon(Icons.Default.DoneAll, contentDescription = "Mark all read") }
            })
        },
        containerColor = navyBackground
    ) { padding ->
        if (mine.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No notifications yet", color = textSecondary)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Notification ids are the item keys, so they must be unique within the list.
                items(mine, key = { it.notificationId }) { n ->
                    val unread = n.notificationId !in readIds.value
                    // A card counts as unread while its id is missing from readIds, which picks
                    // the blue tint over the muted one; the click action receives the repository,
                    // context, notification, item scope, navigation callback and the readIds
                    // holder.
                    Card(
                        onClick = OpenNotificationAction(repo, context, n, this, onNavigate, readIds),
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = navySurface)
                    ) { NotificationCardContent(if (unread) gamingBluePrimary else textMuted, Icons.Default.Notifications, n, unread) }
                }
            }
        }
    }
}
