/*
 * Renders one admin card for a zikir image: the cropped picture, dimmed and badged when inactive,
 * a one-line caption, and a row of five icon buttons. The visibility toggle writes a copy with the
 * active flag flipped through ZikirRepository, launched in the caller's coroutine scope. The card
 * changes nothing locally, so the new state shows only once the caller passes an updated image.
 * Reorder handlers come from MoveUpAction and MoveDownAction, which get the image, the scope, the
 * list state and the repository. Edit and delete handlers come from EditAction and DeleteAction,
 * which get the caller-owned editing and toDelete holders.
 */
package com.example.presentation.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.data.models.ZikirImageDto
import com.example.data.repositories.ZikirRepository
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Card content for one zikir image: the picture, its caption and the admin actions.
 */
@Composable
internal fun ColumnScope.AdminZikirImageItem(
    image: ZikirImageDto,
    images: State<List<ZikirImageDto>>,
    coroutineScope: CoroutineScope,
    zikirRepo: ZikirRepository,
    editing: MutableState<ZikirImageDto?>,
    toDelete: MutableState<ZikirImageDto?>
) {
    Column {
        // Box stacks its children, so the badge below is drawn on top of the picture, at the
        // default top-start position.
        Box {
            // Crop fills the fixed 140dp-high, full-width box. Any aspect ratio is cut to fit, not
            // letterboxed. Inactive images are drawn at 0.4 alpha.
            AsyncImage(
                model = image.imageUrl,
                contentDescription = image.caption,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .alpha(if (image.active) 1f else 0.4f)
            )
            // Inactive images get a badge in the corner
            if (!image.active) {
                // Only the bottom-end corner is rounded (10dp), so the badge sits flush against
                // the top-left edges of the picture.
                Surface(
                    color = statusRejected,
                    shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 0.dp, bottomEnd = 10.dp),
                    content = { Text("Inactive", color = textPrimary, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)) }
                )
            }
        }
        // ifBlank covers both empty and whitespace-only captions, which show the fixed fallback
        // label instead. Long captions are cut to one line.
        Text(
            text = image.caption.ifBlank { "জিকির" },
            color = textPrimary,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
        // SpaceBetween spreads the five 36dp buttons across the full card width, with no gap
        // before the first or after the last.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The handler is remembered with the image as a key, so a recomposed card with a
            // changed image builds a new lambda instead of flipping a stale copy.
            IconButton(
                onClick = remember(images, coroutineScope, zikirRepo, image) { { coroutineScope.launch { zikirRepo.updateZikirImage(image.copy(active = !image.active)) } } },
                modifier = Modifier.size(36.dp),
                content = { Icon(if (image.active) Icons.Default.Visibility else Icons.Default.VisibilityOff, "Toggle", modifier = Modifier.size(16.dp)) }
            )
            // Rebuilt whenever the list state, scope, repository or image changes, so the move
            // works from the current values.
            IconButton(
                onClick = remember(images, coroutineScope, zikirRepo, image) { MoveUpAction(image, coroutineScope, images, zikirRepo) },
                modifier = Modifier.size(36.dp),
                content = { Icon(Icons.Default.ArrowUpward, "Up", modifier = Modifier.size(16.dp)) }
            )
            IconButton(
                onClick = remember(images, coroutineScope, zikirRepo, image) { MoveDownAction(image, coroutineScope, images, zikirRepo) },
                modifier = Modifier.size(36.dp),
                content = { Icon(Icons.Default.ArrowDownward, "Down", modifier = Modifier.size(16.dp)) }
            )
            // Keyed only on the image, so the same handler is reused across recompositions until a
            // different image is shown.
            IconButton(
                onClick = remember(image) { EditAction(image, editing) },
                modifier = Modifier.size(36.dp),
                content = { Icon(Icons.Default.Edit, "Edit", modifier = Modifier.size(16.dp)) }
            )
            // Delete does not remove anything here; it only hands the image to the toDelete
            // holder.
            IconButton(
                onClick = remember(image) { DeleteAction(image, toDelete) },
                modifier = Modifier.size(36.dp),
                content = { Icon(Icons.Default.Delete, "Delete", modifier = Modifier.size(16.dp)) }
            )
        }
    }
}
