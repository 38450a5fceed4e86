/*
 * Lays out one heading row: a bold title, an optional smaller subtitle under it, and an optional
 * text button pinned to the right.
 */
package com.example.presentation.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.ui.theme.accentCyanLight
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** A section title with an optional Bengali subtitle and an optional action on the right. */
@Composable
fun SectionHeader(
    titleEn: String,
    titleBn: String = "",
    actionText: String = "",
    onActionClick: () -> Unit = {}
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title column all the width the button leaves, which pushes the
        // button to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(titleEn, color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // isNotBlank hides the subtitle when it is empty or whitespace only.
            if (titleBn.isNotBlank()) Text(titleBn, color = textSecondary, fontSize = 12.sp)
        }
        // With blank action text no button is drawn, so the default no-op onActionClick is then
        // unreachable.
        if (actionText.isNotBlank()) {
            TextButton(onClick = onActionClick) {
                Text(actionText, color = accentCyanLight, fontWeight = FontWeight.Bold)
            }
        }
    }
}
