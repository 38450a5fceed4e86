/*
 * Draws one admin setting as a row, with its name, description and default value plus unit stacked
 * on the left and a delete icon button on the right. The class holds the coroutine scope,
 * repository, setting and context. Its invoke composable passes all four to settingDeleteAction to
 * build the button's click handler.
 */
package com.example.presentation.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.DynamicSettingDto
import com.example.data.repositories.SensivityRepository
import com.example.ui.theme.accentCyanLight
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope

/**
 * Each instance is bound to a single setting, so a list of settings needs one instance per row.
 */
internal class AdminSettingRowContent(
    private val coroutineScope: CoroutineScope,
    private val sensivityRepo: SensivityRepository,
    private val setting: DynamicSettingDto,
    private val context: Context,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Row(
            modifier = Modifier
                .padding(horizontal = 14.dp, vertical = 14.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text column all width left after the button, which keeps the
            // icon at the right edge even with long text.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(setting.name, color = textPrimary, fontWeight = FontWeight.Bold)
                Text(setting.description, color = textSecondary, fontSize = 12.sp)
                // The default value and unit are joined by a space, so "5" and "s" display as
                // "Default: 5 s".
                Text("Default: ${setting.defaultValue} ${setting.unit}", color = accentCyanLight, fontSize = 11.sp)
            }
            IconButton(
                onClick = remember(coroutineScope, sensivityRepo, setting, context) {
                    settingDeleteAction(
                        coroutineScope,
                        sensivityRepo,
                        setting,
                        context
                    )
                }
            ) { settingDeleteIcon() }
        }
    }
}
