/*
 * Builds the support page from a contact configuration streamed by ConfigRepository. Each contact
 * appears as a tappable card. Telegram and WhatsApp go through AndroidSettingsManager, while email
 * and YouTube open as plain links through a local helper. The last card moves to the ticket list
 * through the navigation callback, and the column scrolls so any number of cards fits.
 */
package com.example.presentation.support

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.navigation.Screen
import com.example.core.settings.AndroidSettingsManager
import com.example.data.models.SupportDto
import com.example.data.repositories.ConfigRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.accentCyan
import com.example.ui.theme.errorRed
import com.example.ui.theme.executeGreen
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.goldAccent
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

@Composable
fun SupportScreen(
    sessionVM: AuthSessionViewModel,
    onNavigate: (String) -> Unit,
) {
    // Both the link helper and the AndroidSettingsManager calls start activities from this
    // context.
    val context = LocalContext.current
    // Until the first configuration arrives, the cards show the values of a default SupportDto.
    val support by remember { ConfigRepository().observeSupport() }.collectAsState(initial = SupportDto())
    // Opens a plain link; a device with no app for it gets nothing.
    val openLink = { url: String -> runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }; Unit }

    // Modifier order matters here: the scaffold padding sits outside the scroll, while the 16dp
    // padding comes after verticalScroll and so scrolls with the content.
    Scaffold(topBar = { AppTopBar("Support") }, containerColor = navyBackground) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Free text from the configuration, shown above the contact cards.
            Text(support.message, color = textSecondary, fontSize = 14.sp)
            // The Telegram and WhatsApp cards show even when their value is blank, and a tap
            // passes the raw stored value on.
            ContactCard("Telegram", support.telegram, Icons.AutoMirrored.Filled.Send, accentCyan) {
                AndroidSettingsManager.openTelegram(context, support.telegram)
            }
            ContactCard("WhatsApp", support.whatsapp, Icons.Default.Phone, executeGreen) {
                AndroidSettingsManager.openWhatsApp(context, support.whatsapp)
            }
            // Email and YouTube show only when the admin has set them.
            if (support.email.isNotBlank()) ContactCard("Email", support.email, Icons.Default.Email, goldAccent) {
                // The stored address gets a mailto: scheme so that ACTION_VIEW resolves to a mail
                // app rather than a browser.
                openLink("mailto:${support.email}")
            }
            if (support.youtube.isNotBlank()) ContactCard("YouTube", support.youtube, Icons.Default.PlayCircle, errorRed) {
                // No scheme is added here, so the stored YouTube value is parsed exactly as given.
                openLink(support.youtube)
            }
            // This is the only card that stays inside the app: it navigates by route instead of
            // starting an activity.
            ContactCard("My Tickets", "Open a ticket or follow your requests", Icons.Default.ConfirmationNumber, gamingBluePrimary) {
                onNavigate(Screen.SupportTickets.route)
            }
        }
    }
}

/**
 * A full-width card with a tinted icon, a bold title and a smaller value line; the whole card is
 * the click target.
 */
@Composable
private fun ContactCard(title: String, value: String, icon: ImageVector, color: Color, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface)
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the title text beside it already names
            // the contact.
            Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(12.dp))
            // Title above value; the value line is the raw contact string, or a hint text for the
            // tickets card.
            Column {
                Text(title, color = textPrimary, fontWeight = FontWeight.Bold)
                Text(value, color = textSecondary, fontSize = 13.sp)
            }
        }
    }
}
