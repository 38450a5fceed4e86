/*
 * Settings page with three cards, all drawn through SettingsCard: theme mode, notification
 * permission and an about section. The theme chips read AppThemeState.mode and change it through
 * setMode with the context. Notification status is held in local state, seeded from a permission
 * check and updated only by the result of the permission launcher.
 */
package com.example.presentation.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.AppThemeState
import com.example.ui.theme.executeGreen
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * notificationsAllowed is checked once, when the screen enters composition. A permission granted
 * elsewhere, such as in system settings, is picked up only after the screen leaves composition and
 * enters it again.
 */
@Composable
fun AppSettingsScreen(
    onNavigate: (String) -> Unit,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    // Below API 33 posting needs no runtime permission.
    fun granted() = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    var notificationsAllowed by remember { mutableStateOf(granted()) }
    // The launcher's callback receives true when the user grants the permission. That result
    // replaces the flag, which hides the button.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { notificationsAllowed = it }

    Scaffold(topBar = { AppTopBar("Settings", showBack = true, onBack = onNavigateBack) }, containerColor = navyBackground) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SettingsCard("Theme") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The chip whose constant equals AppThemeState.mode is shown as selected.
                    listOf(AppThemeState.MODE_SYSTEM to "System", AppThemeState.MODE_LIGHT to "Light", AppThemeState.MODE_DARK to "Dark").forEach { (mode, label) ->
                        FilterChip(selected = AppThemeState.mode == mode, onClick = { AppThemeState.setMode(context, mode) }, label = { Text(label) })
                    }
                }
            }
            SettingsCard("Notifications") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(if (notificationsAllowed) "Allowed" else "Not allowed", color = if (notificationsAllowed) executeGreen else textSecondary, modifier = Modifier.weight(1f))
                    // The request is offered only while the flag is false. Below API 33 granted()
                    // is already true, so the button never shows there.
                    if (!notificationsAllowed) {
                        Button(onClick = { permission.launch(Manifest.permission.POST_NOTIFICATIONS) }, content = AppSettingsScreenSingletons.allowButtonContent)
                    }
                }
            }
            SettingsCard("About", AppSettingsScreenSingletons.aboutSectionContent)
        }
    }
}

/**
 * Shared card shell with a bold title, then the caller's content in the same Column with 8dp
 * spacing, so the content can use ColumnScope modifiers.
 */
@Composable
private fun SettingsCard(title: String, content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            content()
        }
    }
}
