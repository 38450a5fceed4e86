/*
 * An admin screen that shows the official notices streamed from a ConfigRepository and lets the
 * user add or edit one in a dialog. The repository flow is collected into Compose state, and each
 * card's content is drawn by noticeCardContent, which gets the same dialog state holders the
 * screen owns. The add button clears that state and opens the dialog. Save checks that the text is
 * not blank, sets isOperating, and then launches saveNotice in the screen's coroutine scope with
 * the repository, the current list and every state holder.
 */
package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import com.example.data.models.NoticeItemDto
import com.example.data.repositories.ConfigRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.cleanBorderBlue
import com.example.ui.theme.errorCrimson
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.gamingBlueSurface
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.util.UUID
import kotlinx.coroutines.launch

@Composable
fun AdminAnnouncementsScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    // This scope is tied to the composition, so leaving the screen cancels any save still running
    // in it.
    val scope = rememberCoroutineScope()

    // remember keeps one repository instance across recompositions instead of building a new one
    // each time the screen redraws.
    val configRepo = remember { ConfigRepository() }
    // The list starts empty until the flow emits, so the "No notices yet" message also shows
    // briefly before the first load.
    val noticesState = configRepo.observeOfficialNotices().collectAsState(initial = emptyList())

    // Edit Dialog state
    val showEditDialog = remember { mutableStateOf(false) }
    // A null value means the dialog is in add mode and a non-null value means edit mode; the
    // dialog title switches on this check.
    val editingNotice = remember { mutableStateOf<NoticeItemDto?>(null) }
    // This text is bound to the dialog's text field, and the add button resets it to "" so an add
    // never starts with old text.
    val noticeText = remember { mutableStateOf("") }
    // It is set to true just before saveNotice is launched and then handed to it; while it is true
    // the Save button is disabled, so repeated taps cannot start a second save.
    val isOperating = remember { mutableStateOf(false) }

    // The dialog is composed after this Scaffold, not inside it, so it appears above the whole
    // screen, including the top bar and the button.
    Scaffold(
        topBar = {
            AppTopBar("Official Notice", true, onNavigateBack)
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    editingNotice.value = null
                    noticeText.value = ""
                    showEditDialog.value = true
                },
                containerColor = gamingBluePrimary,
                contentColor = Color.White
            ) {
                // The "+" mentioned in the empty-state message refers to this icon.
                Icon(Icons.Default.Add, contentDescription = "Add Notice")
            }
        },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // Information Box
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = gamingBlueSurface),
                border = BorderStroke(1.dp, cleanBorderBlue)
            ) {
                // Information row: an icon, a fixed 10dp gap and wrapping help text.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(14.dp)
                ) {
                    Icon(Icons.Default.Info, contentDescription = null, tint = gamingBluePrimary, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = "Notices will automatically entail a breaking banner at the top of your customer portal navigation Dashboard.",
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary
                    )
                }
            }

            // The same empty-list branch covers both an empty result and the time before the first
            // emission.
            if (noticesState.value.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "No notices yet. Tap '+' to add one.",
                        color = textSecondary
                    )
                }
            } else {
                // The 80dp bottom padding lets the last card scroll clear of the floating add
                // button.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(bottom = 80.dp)
                ) {
                    // One card is drawn per notice, in the order the repository emits them.
                    items(noticesState.value) { notice ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = navySurface),
                            border = androidx.compose.foundation.BorderStroke(1.dp, cleanBorderBlue)
                        ) {
                            // Each card gets the scope, the repository, the context and the three
                            // dialog state holders, so its actions can call the repository or
                            // reopen this same dialog on that notice.
                            noticeCardContent(notice, scope, configRepo, context, editingNotice, noticeText, showEditDialog)
                        }
                    }
                }
            }
        }
    }

    // Edit Dialog
    if (showEditDialog.value) {
        // Dismissing or cancelling only hides the dialog and leaves editingNotice and noticeText
        // as they were; the add button clears them the next time it is used.
        AlertDialog(
            onDismissRequest = { showEditDialog.value = false },
            containerColor = navySurface,
            title = { Text(if (editingNotice.value == null) "Add Notice" else "Edit Notice", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                OutlinedTextField(
                    value = noticeText.value,
                    onValueChange = { noticeText.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Notice Text", fontSize = 13.sp) }
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (noticeText.value.isBlank()) {
                            // isBlank rejects whitespace-only input too, so "   " shows this toast
                            // just like an empty field.
                            Toast.makeText(context, "Notice text is required", Toast.LENGTH_SHORT).show()
                            // This return leaves only the onClick lambda, so isOperating stays
                            // false and the dialog stays open for the user to correct the text.
                            return@Button
                        }

                        isOperating.value = true
                        scope.launch {
                            // noticesState, isOperating and showEditDialog are passed as state
                            // objects rather than values, so saveNotice works with the live
                            // holders and not with copies taken at click time.
                            saveNotice(configRepo, context, editingNotice, noticeText, noticesState, isOperating, showEditDialog)
                        }
                    },
                    enabled = !isOperating.value,
                    colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
                ) { Text("Save", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { showEditDialog.value = false }) { Text("Cancel", color = textSecondary) }
            }
        )
    }
}
