/*
 * Renders the premium tool hub as one scrolling list: a status header, then for each category from
 * PremiumTools a header row and one card per tile. The session user, the remote feature flags and
 * the Shizuku status arrive as observed state, and with the clock they decide premium access on
 * each recomposition. A tile is open when access is granted or the flags mark its key free.
 * Tapping a closed tile stores it in locked, which shows the upgrade dialog until a callback
 * clears it.
 */
package com.example.presentation.sensihub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.navigation.Screen
import com.example.core.system.ShizukuManager
import com.example.core.system.ShizukuStatus
import com.example.data.models.PremiumFeaturesDto
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.PremiumFeatureDialog
import com.example.ui.theme.*

/**
 * The premium tool catalogue: the categories and tiles of [PremiumTools] for the remote feature
 * flags. Without premium access a tile opens the plan dialog instead of its tool.
 */
@Composable
fun SensiHubScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigate: (String) -> Unit,
    onBack: () -> Unit
) {
    val user by sessionViewModel.currentUser.collectAsState()
    // remember keeps one repository flow for the life of this composition, so recompositions do
    // not subscribe again; until the flow emits, features holds a default PremiumFeaturesDto.
    val features by remember { PromoRepository().observePremiumFeatures() }
        .collectAsState(initial = PremiumFeaturesDto())
    val shizuku by ShizukuManager.status.collectAsState()
    // The current time is read only when this function recomposes, so any time-dependent result of
    // hasPremiumAccess refreshes at the next state change, not on a timer.
    val isPremium = hasPremiumAccess(user, features, System.currentTimeMillis())
    // The tile whose plan dialog is showing; null means no dialog.
    var locked by remember { mutableStateOf<PremiumTile?>(null) }

    Scaffold(
        topBar = { AppTopBar("SensiHub Premium Tools", showBack = true, onBack = onBack) },
        containerColor = navyBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Spacer(Modifier.size(4.dp))
                Text(
                    if (isPremium) "✓ Premium active" else "🔒 Premium plan লাগবে",
                    color = if (isPremium) executeGreen else goldAccent,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "Shizuku: ${if (shizuku == ShizukuStatus.CONNECTED) "Connected" else shizuku.name}",
                    color = textSecondary,
                    fontSize = 12.sp
                )
                // The notice line appears only when the flags carry a non-blank hubNotice.
                if (features.hubNotice.isNotBlank()) Text(features.hubNotice, color = textPrimary, fontSize = 13.sp)
            }
            // Categories are rebuilt from the current flags on each recomposition, and each one
            // adds one header item and one item per tile to the lazy list.
            PremiumTools.categories(features).forEach { category ->
                item {
                    Text(category.title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(category.subtitle, color = textSecondary, fontSize = 12.sp)
                }
                items(category.tiles) { tile ->
                    val open = isPremium || PremiumTools.isFree(features, tile.key)
                    // A closed tile never navigates; it only records itself in locked, which
                    // brings up the dialog below.
                    ToolTileCard(tile, open) { if (open) onNavigate(tile.route) else locked = tile }
                }
            }
            item { Spacer(Modifier.size(16.dp)) }
        }
    }

    // The dialog is drawn outside the Scaffold, so it overlays the list; both callbacks clear
    // locked first, and upgrading then routes to the plans screen.
    locked?.let { tile ->
        PremiumFeatureDialog(
            featureName = tile.title,
            onUpgradeClick = { locked = null; onNavigate(Screen.Plans.route) },
            onDismiss = { locked = null }
        )
    }
}

/**
 * Draws one tool card: a gradient icon badge, the title and subtitle, an optional Shizuku tag, and
 * a lock when open is false. The whole card takes the click either way. Brush.linearGradient
 * without stops needs at least two entries in tile.colors.
 */
@Composable
private fun ToolTileCard(tile: PremiumTile, open: Boolean, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = navyCard)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(40.dp).clip(RoundedCornerShape(10.dp))
                    .background(Brush.linearGradient(tile.colors)),
                contentAlignment = Alignment.Center
            ) {
                Icon(tile.icon, contentDescription = null, tint = Color.White)
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the text take the spare width, so the lock icon stays at the end of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(tile.title, color = textPrimary, fontWeight = FontWeight.Bold)
                Text(tile.subtitle, color = textSecondary, fontSize = 12.sp)
                if (tile.needsShizuku) Text("Shizuku", color = accentCyanLight, fontSize = 11.sp)
            }
            if (!open) Icon(Icons.Default.Lock, contentDescription = "Locked", tint = goldAccent)
        }
    }
}
