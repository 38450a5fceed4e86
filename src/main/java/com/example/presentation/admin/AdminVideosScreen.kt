/*
 * Admin screen that lists tournament videos from ConfigRepository and lets the admin add or edit
 * one in a dialog. The list comes from observeTournamentVideos() through collectAsState, so saved
 * changes show up whenever that flow emits. The dialog flags and form fields are screen-level
 * MutableState holders, and AdminVideoCard receives the holders themselves, so it reads and writes
 * the same state the dialog uses. Save checks the required fields, then, on the screen's coroutine
 * scope, either builds a new DTO or copies the entry being edited. It passes the result to
 * addOrUpdateTournamentVideo. Typing a URL autofills the YouTube id through extractYoutubeId.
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
import androidx.compose.foundation.layout.height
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
import androidx.compose.material.icons.filled.Splitscreen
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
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
import com.example.data.models.TournamentVideoDto
import com.example.data.repositories.ConfigRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.GalleryImagePicker
import com.example.ui.theme.cleanBorderBlue
import com.example.ui.theme.dangerRed
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.gamingBlueSurface
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * onNavigateBack runs only from the top bar's back action; the dialog's own buttons just hide the
 * dialog and never leave the screen.
 */
@Composable
fun AdminVideosScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    // Used for every Toast here and handed to each AdminVideoCard.
    val context = LocalContext.current
    // The scope follows this composition, so a save launched on it is cancelled if the screen
    // leaves composition before the repository call returns.
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one repository for as long as the screen stays composed; leaving and
    // re-entering creates a new one.
    val configRepo = remember { ConfigRepository() }
    
    // The initial empty list means the empty-state message shows until the flow first emits.
    val videos by configRepo.observeTournamentVideos().collectAsState(initial = emptyList())
    
    // The holder is kept apart from the delegated var so it can be passed to AdminVideoCard; both
    // read and write the same value.
    val showEditDialogState = remember { mutableStateOf(false) }
    var showEditDialog by showEditDialogState
    // Null means the dialog is adding a video, and non-null means it is editing that entry; both
    // the dialog title and the Save branch test this.
    val editingVideoState = remember { mutableStateOf<TournamentVideoDto?>(null) }
    var editingVideo by editingVideoState
    
    // Video edit form state
    val titleState = remember { mutableStateOf("") }
    var title by titleState
    // videoUrl and youtubeId are linked: each change to the URL field may overwrite youtubeId, but
    // editing youtubeId never touches the URL.
    val videoUrlState = remember { mutableStateOf("") }
    var videoUrl by videoUrlState
    val youtubeIdState = remember { mutableStateOf("") }
    var youtubeId by youtubeIdState
    val descriptionState = remember { mutableStateOf("") }
    var description by descriptionState
    val thumbnailUrlState = remember { mutableStateOf("") }
    var thumbnailUrl by thumbnailUrlState
    
    // True from a valid Save tap until the repository result arrives; it disables Save so a second
    // tap cannot start a second write.
    var isOperating by remember { mutableStateOf(false) }

    // The floating button clears editingVideo and every form field before opening the dialog, so
    // values left from an earlier edit or a cancelled dialog never carry into a new entry.
    Scaffold(
        topBar = {
            AppTopBar(
                title = "Tournament Videos",
                showBack = true,
                onBack = onNavigateBack
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    editingVideo = null
                    title = ""
                    videoUrl = ""
                    youtubeId = ""
                    description = ""
                    thumbnailUrl = ""
                    showEditDialog = true
                },
                containerColor = gamingBluePrimary,
                contentColor = Color.White
            ) {
                Icon(Icons.Default.Add, contentDescription = "Add Video")
            }
        },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Highlight Info header card
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = gamingBlueSurface),
                border = BorderStroke(1.dp, cleanBorderBlue)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Splitscreen, contentDescription = null, tint = cleanBorderBlue, modifier = Modifier.size(22.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Interactive tutorial videos", color = textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Manage club YouTube tutorials & gameplay tutorials. Uploaded thumbnails show before videos. Tap to paste a YouTube URL and the embed ID will automatically resolve.",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            
            // The LazyColumn is composed only when at least one video exists; otherwise a centred
            // message fills the space below the header card.
            if (videos.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No tournament videos yet. Tap '+' to add one.", color = textSecondary)
                }
            } else {
                // The 80dp bottom padding lets the last card scroll clear of the floating add
                // button.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(bottom = 80.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(videos) { video ->
                        // Individual video list card
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = navySurface),
                            border = BorderStroke(1.dp, cleanBorderBlue.copy(alpha = 0.3f))
                        ) {
                            // Passing the state holders, not their values, is what lets the card
                            // change the form fields and the dialog flag owned by this screen.
                            AdminVideoCard(video, coroutineScope, configRepo, context, editingVideoState, titleState, videoUrlState, youtubeIdState, descriptionState, thumbnailUrlState, showEditDialogState)
                        }
                    }
                }
            }
        }
    }

    // Create & Edit Tournament Video Dialog
    if (showEditDialog) {
        // Dismissing or cancelling only hides the dialog and keeps the form values; isOperating is
        // not reset here.
        AlertDialog(
            onDismissRequest = { showEditDialog = false },
            title = { Text(if (editingVideo == null) "Add Tournament Video" else "Edit Tournament Video", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Thumbnail (Optional)", color = textSecondary, style = MaterialTheme.typography.labelMedium)
                    // The picker reports the chosen image's URL back into thumbnailUrl; an empty
                    // value stays allowed because the thumbnail is optional, and it is trimmed on
                    // save.
                    GalleryImagePicker(
                        url = thumbnailUrl,
                        onUrlChange = { thumbnailUrl = it }
                    )
                    
                    OutlinedTextField(
                        value = title,
                        onValueChange = { title = it },
                        label = { Text("Title") },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("e.g. How to deliver a perfect Bouncer") }
                    )
                    OutlinedTextField(
                        value = videoUrl,
                        onValueChange = { 
                            videoUrl = it
                            val extracted = extractYoutubeId(it)
                            if (extracted.isNotBlank()) youtubeId = extracted
                        },
                        label = { Text("Video URL (e.g. YouTube Link) *") },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("e.g. https://youtu.be/dQw4w9WgXcQ") }
                    )
                    // A hand-typed id here is replaced by the next URL edit that yields a
                    // non-blank id.
                    OutlinedTextField(
                        value = youtubeId,
                        onValueChange = { youtubeId = it },
                        label = { Text("YouTube Video Id (Optional autofill)") },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("e.g. dQw4w9WgXcQ") }
                    )
                    OutlinedTextField(
                        value = description,
                        onValueChange = { description = it },
                        label = { Text("Short Description / Notes") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (title.isBlank() || videoUrl.isBlank()) {
                            // isBlank also rejects whitespace-only input; isOperating is not set
                            // on this path, so Save stays enabled.
                            Toast.makeText(context, "Title and Video URL are required", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        isOperating = true
                        coroutineScope.launch {
                            // editingVideo is read when the coroutine runs, and Save is disabled
                            // from the tap until the repository result arrives.
                            if (editingVideo == null) {
                                // No id is passed here, so the DTO's default applies and the
                                // repository gives the video a new key.
                                val newVideo = TournamentVideoDto(
                                    title = title.trim(),
                                    thumbnailUrl = thumbnailUrl.trim(),
                                    videoUrl = videoUrl.trim(),
                                    youtubeId = youtubeId.trim(),
                                    description = description.trim(),
                                    createdAt = System.currentTimeMillis()
                                )
                                // The dialog closes only on success; a failure is told and Save
                                // is enabled again.
                                configRepo.addOrUpdateTournamentVideo(newVideo).onSuccess {
                                    // showEditDialog and isOperating are written from the
                                    // coroutine; as Compose state, those writes trigger
                                    // recomposition like writes made on tap.
                                    Toast.makeText(context, "Tournament video added", Toast.LENGTH_SHORT).show()
                                    showEditDialog = false
                                    isOperating = false
                                }.onFailure {
                                    Toast.makeText(context, it.message ?: "Save failed", Toast.LENGTH_SHORT).show()
                                    isOperating = false
                                }
                            } else {
                                // copy carries over videoId and createdAt from the edited entry, so
                                // only the form fields change.
                                val updatedVideo = editingVideo!!.copy(
                                    title = title.trim(),
                                    thumbnailUrl = thumbnailUrl.trim(),
                                    videoUrl = videoUrl.trim(),
                                    youtubeId = youtubeId.trim(),
                                    description = description.trim()
                                )
                                // The same repository call as for a new video; the copied videoId
                                // is what lets it update the existing entry rather than add one.
                                configRepo.addOrUpdateTournamentVideo(updatedVideo).onSuccess {
                                    Toast.makeText(context, "Tournament video updated", Toast.LENGTH_SHORT).show()
                                    showEditDialog = false
                                    isOperating = false
                                }.onFailure {
                                    Toast.makeText(context, it.message ?: "Save failed", Toast.LENGTH_SHORT).show()
                                    isOperating = false
                                }
                            }
                        }
                    },
                    enabled = !isOperating,
                    colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
                ) {
                    Text("Save")
                }
            },
            dismissButton = {
                TextButton(onClick = { showEditDialog = false }) {
                    // Closing without saving leaves the repository untouched.
                    Text("Cancel")
                }
            },
            containerColor = navySurface
        )
    }
}

private fun extractYoutubeId(url: String): String {
    return try {
        when {
            // Short links can carry either ? or & after the id, so both are cut;
            // "youtu.be/abc123&x=1" gives "abc123".
            url.contains("youtu.be/") -> url.substringAfter("youtu.be/").substringBefore("?").substringBefore("&")
            // Only & is cut here because the ? is already part of the marker; "watch?v=abc123&t=9"
            // gives "abc123".
            url.contains("watch?v=") -> url.substringAfter("watch?v=").substringBefore("&")
            // Only ? is cut here, so "embed/abc123&x=1" returns "abc123&x=1" whole.
            url.contains("embed/") -> url.substringAfter("embed/").substringBefore("?")
            else -> ""
        }
    } catch (e: Exception) { "" }
}
