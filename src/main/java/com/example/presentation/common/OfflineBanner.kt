/*
 * Offers two views of the same connectivity flag. NetworkStatus.online is collected as a
 * StateFlow, so each view starts from the flag's current value with no placeholder. Each view
 * recomposes whenever the flag changes.
 */
package com.example.presentation.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.system.NetworkStatus
import com.example.ui.theme.executeGreen
import com.example.ui.theme.statusRejected

/** A red strip shown only while NetworkStatus reports no internet; nothing is drawn online. */
@Composable
fun OfflineBanner() {
    val online by NetworkStatus.online.collectAsState()
    // Returning early emits no layout at all, so the strip takes no space while online.
    if (online) return
    Box(
        modifier = Modifier.fillMaxWidth().background(statusRejected).padding(vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        Text("No internet connection", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/** A small chip with a green (online) or red (offline) dot from NetworkStatus. */
@Composable
fun OnlineStatusChip() {
    val online by NetworkStatus.online.collectAsState()
    // One colour drives the dot, the label and, at 15 % alpha, the chip background.
    val color = if (online) executeGreen else statusRejected
    Row(
        modifier = Modifier
            .background(color.copy(alpha = 0.15f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Spacer(Modifier.width(6.dp))
        Text(if (online) "Online" else "Offline", color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
