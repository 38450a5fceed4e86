/*
 * Draws one game profile as a card and routes its buttons to private helpers. Two pieces of state
 * come from the caller. A non-null editing value holds the profile to edit: the edit button sets
 * it and Set Active clears it. The launching value holds the id of the profile being started, and
 * the launch button is enabled only while it is null. The active profile is kept in
 * PremiumToolsStore under the key active_profile. The card reads it while composing, and
 * setActiveProfile writes it.
 */
package com.example.presentation.sensihub

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.system.GameProfile
import com.example.core.system.PremiumToolsStore
import com.example.core.system.ShizukuStatus
import com.example.ui.theme.executeGreen
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.core.settings.AndroidSettingsManager
import com.example.core.system.GameBooster
import com.example.core.system.ShizukuManager
import com.example.service.FloatingOverlayService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card content for a single game profile in the profiles list.
@Composable
internal fun ColumnScope.GameProfileCardContent(
    profile: GameProfile,
    scope: CoroutineScope,
    context: Context,
    status: State<ShizukuStatus>,
    editing: MutableState<GameProfile?>,
    launching: MutableState<String?>
) {
    // Reading through the delegate makes the card recompose when a launch starts or ends, which
    // keeps the launch button's enabled state current.
    val launchingValue by launching

    androidx.compose.foundation.layout.Column(
        modifier = Modifier.padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFDB2777).copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.SportsEsports,
                    contentDescription = null,
                    tint = Color(0xFFDB2777)
                )
            }
            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.width(10.dp)
            )
            // weight(1f) gives the name column all width left over after the icon box. This keeps
            // the edit and delete buttons at the right edge however long the name is.
            androidx.compose.foundation.layout.Column(
                modifier = Modifier.weight(1f)
            ) {
                androidx.compose.material3.Text(
                    text = profile.name,
                    color = textPrimary,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                )
                androidx.compose.material3.Text(
                    text = profile.appLabel,
                    color = textSecondary,
                    fontSize = 12.sp
                )
            }

            IconButton(onClick = { editProfile(profile, editing) }) {
                androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.Edit,
                    contentDescription = null,
                    tint = textSecondary
                )
            }
            // Deletion goes straight to the store by profile id, with no confirmation step in this
            // code.
            IconButton(onClick = { deleteProfile(profile) }) {
                androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.Delete,
                    contentDescription = null,
                    tint = Color(0xFFFF6B6B)
                )
            }
        }

        // getPackageInfo throws for a package that is not installed, and runCatching turns that
        // into false. Keying remember on packageName means the lookup runs again only when the
        // package changes, not on every recomposition.
        val installed = remember(profile.packageName) {
            runCatching { context.packageManager.getPackageInfo(profile.packageName, 0) }
                .isSuccess
        }
        if (!installed) {
            androidx.compose.material3.Text(
                text = "Not installed",
                color = textMuted,
                fontSize = 11.sp
            )
        }
        // The badge shows only when the id stored under active_profile equals this profile's id.
        // The store is read during composition, so the badge changes only when the card
        // recomposes.
        if (PremiumToolsStore.getString("active_profile", "") == profile.id) {
            androidx.compose.material3.Text(
                text = "✓ Active profile",
                color = executeGreen,
                fontSize = 11.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )
        }
        if (profile.notes.isNotBlank()) {
            androidx.compose.material3.Text(
                text = profile.notes,
                color = textSecondary,
                fontSize = 12.sp
            )
        }

        // The tag row scrolls sideways, so a profile with many tags stays on one line instead of
        // wrapping or being cut off.
        val scrollState = androidx.compose.foundation.rememberScrollState()
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .horizontalScroll(scrollState)
                .padding(vertical = 6.dp),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each tag appears only for a field that is set. For example, refreshRate 120 gives a
            // "120Hz" tag, and refreshRate 0 gives no tag.
            if (profile.sensitivityProfile.isNotBlank()) {
                Tag("Sensi: ${profile.sensitivityProfile}")
            }
            if (profile.touchProfile.isNotBlank()) {
                Tag("Touch ${profile.touchProfile}")
            }
            if (profile.performanceProfile.isNotBlank()) {
                Tag(profile.performanceProfile)
            }
            if (profile.boostOnLaunch) {
                Tag("Boost")
            }
            if (profile.refreshRate > 0) {
                Tag("${profile.refreshRate}Hz")
            }
            if (profile.cursorOnLaunch) {
                Tag("Cursor ${profile.cursorPreset}")
            }
            if (profile.hudOnLaunch) {
                Tag("Monitor")
            }
        }

        // The button is enabled only when launching is null, so a second launch cannot start while
        // one is still running.
        androidx.compose.material3.Button(
            onClick = {
                launchProfile(profile, scope, context, launching, status)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = launchingValue == null,
            shape = RoundedCornerShape(12.dp),
            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                containerColor = executeGreen
            )
        ) {
            LaunchLabel(profile, installed, launching)
        }

        Row(
            modifier = Modifier.padding(top = 6.dp),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both outlined buttons use weight(1f), so they split the row's width equally.
            OutlinedButton(
                onClick = { setActiveProfile(profile, editing) },
                modifier = Modifier.weight(1f)
            ) {
                SetActiveButtonLabel()
            }
            OutlinedButton(
                onClick = { shareProfile(profile, context) },
                modifier = Modifier.weight(1f)
            ) {
                ShareButtonLabel()
            }
        }
    }
}

/** Opens the profile editor with this profile. */
private fun editProfile(profile: GameProfile, editing: MutableState<GameProfile?>) {
    editing.value = profile
}

/**
 * Removes the profile from PremiumToolsStore by its id.
 */
private fun deleteProfile(profile: GameProfile) {
    PremiumToolsStore.deleteProfile(profile.id)
}

/** Marks the profile as the active one and closes the editor. */
private fun setActiveProfile(profile: GameProfile, editing: MutableState<GameProfile?>) {
    // Writes the same key the card checks for its "✓ Active profile" badge.
    PremiumToolsStore.putString("active_profile", profile.id)
    // Setting editing to null means no profile is held for editing after the change.
    editing.value = null
}

/** Shares the profile's settings as text. */
private fun shareProfile(profile: GameProfile, context: Context) {
    // Every field gets its own line even when blank. A blank touchProfile gives "Touch: " with
    // nothing after it, and refreshRate 0 gives "Refresh: 0Hz".
    val text = "${profile.name} (${profile.appLabel})\nSensi: ${profile.sensitivityProfile}\n" +
        "Touch: ${profile.touchProfile}\nPerformance: ${profile.performanceProfile}\nRefresh: ${profile.refreshRate}Hz\n${profile.notes}"
    val send = android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
        .putExtra(android.content.Intent.EXTRA_TEXT, text)
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity. The chooser
    // dialog is titled with the profile name.
    context.startActivity(android.content.Intent.createChooser(send, profile.name)
        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Applies what the profile asks for (boost, touch, performance mode, refresh rate with Shizuku,
 * cursor and HUD overlays), then opens the game. launching holds the profile id meanwhile.
 */
private fun launchProfile(
    profile: GameProfile,
    scope: CoroutineScope,
    context: Context,
    launching: MutableState<String?>,
    status: State<ShizukuStatus>
) {
    // The id is set before the coroutine starts, so the button is disabled at once and a fast
    // double tap cannot start two launches.
    launching.value = profile.id
    scope.launch {
        // The Shizuku status is read once here, and that value is used for every step below.
        val shizuku = status.value == ShizukuStatus.CONNECTED
        // Boost runs whenever the profile asks for it, and it is told whether Shizuku is
        // connected.
        if (profile.boostOnLaunch) GameBooster.boost(context, shizuku)
        // Touch, performance and refresh-rate changes are made only while Shizuku is connected.
        // Otherwise they are skipped without any message.
        if (shizuku) {
            if (profile.touchProfile.isNotBlank()) OptimizationActions.applyTouchProfile(profile.touchProfile)
            if (profile.performanceProfile.isNotBlank()) OptimizationActions.applyPerformanceMode(context, profile.performanceProfile)
            if (profile.refreshRate > 0) {
                // Peak and minimum are both set to the same value, which holds the display at that
                // rate. For example, 120 is written as "120.0", the Float form of the number.
                ShizukuManager.putVerified("system", "peak_refresh_rate", profile.refreshRate.toFloat().toString())
                ShizukuManager.putVerified("system", "min_refresh_rate", profile.refreshRate.toFloat().toString())
            }
        }
        if (profile.cursorOnLaunch) {
            // The cursor preset is applied only if one is found by that name. The cursor overlay
            // is switched on either way.
            PremiumToolsStore.findPreset(profile.cursorPreset)?.let { PremiumToolsStore.updateCursor(it) }
            FloatingOverlayService.setCursor(context, true)
        }
        // The HUD overlay is switched on only when the profile asks for it.
        if (profile.hudOnLaunch) FloatingOverlayService.setHud(context, true)
        // The game is opened only after all the settings above have been applied, so they are
        // already in effect when it starts.
        AndroidSettingsManager.launchGame(context, profile.packageName)
        // Clearing the id enables the launch button again and changes its label back.
        launching.value = null
    }
}

/**
 * Draws a small pill-shaped label with a faint pink background, used for each setting chip in the
 * tag row.
 */
@Composable
private fun Tag(text: String) {
    Text(
        text = text,
        color = textSecondary,
        fontSize = 11.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFFDB2777).copy(alpha = 0.10f))
            .padding(horizontal = 8.dp, vertical = 3.dp)
    )
}

/**
 * Picks the launch button text. The order of the checks matters: an ongoing launch of this profile
 * is shown even if the app is not installed.
 */
@Composable
private fun LaunchLabel(profile: GameProfile, installed: Boolean, launching: MutableState<String?>) {
    Text(
        text = when {
            // This compares against this profile's id, so only the card being launched shows
            // "Launching…". Other cards keep their normal label, but their buttons are still
            // disabled while launching is non-null.
            launching.value == profile.id -> "Launching…"
            // For example, an installed app labelled "Game" gives "▶ Launch Game", and an app that
            // is not installed gives "Game: Not installed".
            installed -> "▶ Launch ${profile.appLabel}"
            else -> "${profile.appLabel}: Not installed"
        },
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun SetActiveButtonLabel() {
    // The 12.sp text keeps the label short enough for the two side-by-side weighted buttons.
    Text("Set Active", fontSize = 12.sp)
}

@Composable
private fun ShareButtonLabel() {
    Text("Share", fontSize = 12.sp)
}
