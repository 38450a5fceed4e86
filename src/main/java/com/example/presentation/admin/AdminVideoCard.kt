/*
 * Draws one tournament video as an admin card with its title, URL, an optional description, and
 * edit and delete buttons. The card keeps no state of its own. Edit copies the video's fields into
 * MutableState holders owned by the caller and raises the caller's dialog flag, so the caller's
 * edit dialog sees a filled form. Delete runs the repository call in the caller's coroutine scope
 * and reports any exception in a Toast.
 */
package com.example.presentation.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.models.TournamentVideoDto
import com.example.data.repositories.ConfigRepository
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

@Composable
fun AdminVideoCard(
    video: TournamentVideoDto,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    configRepo: ConfigRepository,
    context: Context,
    editingVideo: androidx.compose.runtime.MutableState<TournamentVideoDto?>,
    titleState: androidx.compose.runtime.MutableState<String>,
    videoUrlState: androidx.compose.runtime.MutableState<String>,
    youtubeIdState: androidx.compose.runtime.MutableState<String>,
    descriptionState: androidx.compose.runtime.MutableState<String>,
    thumbnailUrlState: androidx.compose.runtime.MutableState<String>,
    showEditDialogState: androidx.compose.runtime.MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            // The weight makes the text column take all width not used by the buttons, so the
            // icons stay pinned to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(video.title, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold), color = textPrimary)
                Spacer(modifier = Modifier.height(4.dp))
                // A single line keeps long URLs from growing the card's height.
                Text(video.videoUrl, style = MaterialTheme.typography.bodySmall, color = gamingBluePrimary, maxLines=1)
            }
            Row {
                // Load the video into the edit form and open the edit dialog
                val onEditClick = remember(video) {
                    {
                        editingVideo.value = video
                        titleState.value = video.title
                        videoUrlState.value = video.videoUrl
                        // The form states hold non-null Strings, so a missing YouTube id or
                        // thumbnail becomes an empty field.
                        youtubeIdState.value = video.youtubeId ?: ""
                        descriptionState.value = video.description
                        thumbnailUrlState.value = video.thumbnailUrl ?: ""
                        // The flag is set after every field is filled in the same click, so the
                        // dialog opens with the form already populated.
                        showEditDialogState.value = true
                    }
                }
                IconButton(onEditClick) { Icon(androidx.compose.material.icons.Icons.Filled.Edit, "Edit") }
                
                // The keys make a new handler whenever the scope, repository, video or context
                // changes, so a reused card always deletes the video it currently shows.
                val onDeleteClick = remember(coroutineScope, configRepo, video, context) {
                    {
                        coroutineScope.launch {
                            try {
                                // Deletion is by videoId alone, and a success gives no feedback
                                // from this card.
                                configRepo.deleteTournamentVideo(video.videoId)
                            } catch (e: Exception) {
                                android.widget.Toast.makeText(context, "Delete failed: ${e.message}", android.widget.Toast.LENGTH_LONG).show()
                            }
                        }
                        // Without this the lambda would return the launched Job, and IconButton's
                        // onClick needs a lambda that returns Unit.
                        Unit
                    }
                }
                IconButton(onDeleteClick) { Icon(androidx.compose.material.icons.Icons.Filled.Delete, "Delete", tint = androidx.compose.ui.graphics.Color.Red) }
            }
        }
        // An empty or whitespace-only description drops both the text and its spacer.
        if (video.description.isNotBlank()) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(video.description, style = MaterialTheme.typography.bodySmall, color = textSecondary)
        }
    }
}
