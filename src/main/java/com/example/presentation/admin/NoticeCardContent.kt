/*
 * Lays out one notice as a horizontal row: the notice text takes the spare width, followed by an
 * active switch and edit and delete icon buttons. The toggle and click callbacks are handler
 * objects built from the notice, the coroutine scope, the repository and the caller's shared
 * MutableState holders. Each handler is wrapped in remember, so the same instance is reused across
 * recompositions until one of its keys changes.
 */
package com.example.presentation.admin

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.models.NoticeItemDto
import com.example.data.repositories.ConfigRepository
import com.example.ui.theme.textPrimary

import kotlinx.coroutines.CoroutineScope

/**
 * Card content for a single notice: its text, an active switch and edit / delete buttons.
 */
@Composable
internal fun ColumnScope.noticeCardContent(
    notice: NoticeItemDto,
    coroutineScope: CoroutineScope,
    configRepo: ConfigRepository,
    context: Context,
    editingNotice: MutableState<NoticeItemDto?>,
    text: MutableState<String>,
    showEditDialog: MutableState<Boolean>
) {
    // Vertical centring keeps the switch and buttons level with the middle of the text, however
    // many lines it wraps to.
    Row(modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives this column all the width left after the switch and buttons are
        // measured, so long text wraps instead of pushing the controls out of the row.
        Column(modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top) {
            Text(notice.text, color = textPrimary)
        }
        // The switch reads notice.active directly and holds no state of its own, so it only moves
        // when a notice with a different active value is passed in.
        Switch(notice.active, onCheckedChange = remember(coroutineScope, configRepo, notice) {
            NoticeToggleHandler(coroutineScope, configRepo, notice)
        })
        // Keyed on the notice alone, so the same handler instance is reused for as long as the
        // notice stays equal.
        IconButton(onClick = remember(notice) {
            NoticeEditClickHandler(notice, editingNotice, text, showEditDialog)
        }) {
            Icon(Icons.Default.Edit, contentDescription = "Edit")
        }
        // Rebuilt whenever the scope, repository, notice or context changes.
        IconButton(onClick = remember(coroutineScope, configRepo, notice, context) {
            NoticeDeleteClickHandler(coroutineScope, configRepo, notice, context)
        }) {
            Icon(Icons.Default.Delete, contentDescription = "Delete")
        }
    }
}
