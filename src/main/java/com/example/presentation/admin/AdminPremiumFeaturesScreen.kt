/*
 * Edits the premium feature switches, the free-for-all promo switch and the hub notice, all held
 * in one PremiumFeaturesDto. The screen reads the stored value once and keeps a local copy in dto.
 * Every switch or text edit replaces that copy with a data-class copy, and nothing is written
 * until Save. The featureFlags table drives both the switch rows and the list of OFF tools written
 * to the admin log. Adding a tool therefore takes one entry there that reads and copies a matching
 * PremiumFeaturesDto field.
 */
package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.PremiumFeaturesDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.navyBackground
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** One premium feature: its label, how its ON/OFF flag is read and how a copy with the flag changed is made. */
private class FeatureFlag(
    val label: String,
    val isOn: (PremiumFeaturesDto) -> Boolean,
    val withOn: (PremiumFeaturesDto, Boolean) -> PremiumFeaturesDto
)

/**
 * The order of this list is the order of the switch rows on screen and of the names in the OFF log
 * line.
 */
private val featureFlags = listOf(
    FeatureFlag("Auto VIP Sensitivity", { it.autoSensitivity }, { d, v -> d.copy(autoSensitivity = v) }),
    FeatureFlag("Touch Optimization", { it.touch }, { d, v -> d.copy(touch = v) }),
    FeatureFlag("Cursor / Crosshair", { it.cursor }, { d, v -> d.copy(cursor = v) }),
    FeatureFlag("Mobile Settings", { it.mobileSettings }, { d, v -> d.copy(mobileSettings = v) }),
    FeatureFlag("Performance Mode", { it.performance }, { d, v -> d.copy(performance = v) }),
    FeatureFlag("RAM Booster", { it.booster }, { d, v -> d.copy(booster = v) }),
    FeatureFlag("CPU / FPS Monitor", { it.monitor }, { d, v -> d.copy(monitor = v) }),
    FeatureFlag("Game Cache Cleaner", { it.cache }, { d, v -> d.copy(cache = v) }),
    FeatureFlag("GPU Tweaker", { it.gpuTweaker }, { d, v -> d.copy(gpuTweaker = v) }),
    FeatureFlag("Display Optimization", { it.display }, { d, v -> d.copy(display = v) }),
    FeatureFlag("Game Profiles", { it.gameProfiles }, { d, v -> d.copy(gameProfiles = v) }),
    FeatureFlag("Network & Ping", { it.network }, { d, v -> d.copy(network = v) }),
    FeatureFlag("Sensitivity Generator", { it.generator }, { d, v -> d.copy(generator = v) }),
    FeatureFlag("Device Info", { it.deviceInfo }, { d, v -> d.copy(deviceInfo = v) }),
    FeatureFlag("Shizuku Center", { it.shizuku }, { d, v -> d.copy(shizuku = v) }),
    FeatureFlag("Logs & Monitoring", { it.logs }, { d, v -> d.copy(logs = v) }),
    FeatureFlag("Quran Free", { it.quranFree }, { d, v -> d.copy(quranFree = v) })
)

/** Turns premium tools ON/OFF, makes all tools free for a promo, and sets the hub notice. */
@Composable
fun AdminPremiumFeaturesScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val promoRepo = remember { PromoRepository() }
    val configRepo = remember { ConfigRepository() }
    val currentUser by sessionViewModel.currentUser.collectAsState()
    // Starts as a default PremiumFeaturesDto until the stored value is loaded, so the switches
    // first show the default values.
    var dto by remember { mutableStateOf(PremiumFeaturesDto()) }
    var isSaving by remember { mutableStateOf(false) }

    // first() takes only one emission. Later changes to the stored features are not shown while
    // the screen is open, and they do not overwrite local edits. Edits made before this load
    // finishes are replaced by the loaded value.
    LaunchedEffect(Unit) { dto = promoRepo.observePremiumFeatures().first() }

    Scaffold(
        topBar = { AppTopBar("Premium Features", true, onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Free for all (Promo)", color = textPrimary, modifier = Modifier.weight(1f))
                // freeForAll is one more field on dto. It is saved together with everything else
                // only when Save is pressed.
                Switch(checked = dto.freeForAll, onCheckedChange = { dto = dto.copy(freeForAll = it) })
            }
            Text("Tool • ON/OFF", color = textSecondary, fontSize = 12.sp)
            featureFlags.forEach { f ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(f.label, color = textPrimary, modifier = Modifier.weight(1f))
                    // withOn returns a new dto with this one flag changed. Assigning it to dto
                    // recomposes every row from the new value.
                    Switch(checked = f.isOn(dto), onCheckedChange = { dto = f.withOn(dto, it) })
                }
            }
            // The hub notice text is stored in dto as typed, without trimming.
            OutlinedTextField(dto.hubNotice, { dto = dto.copy(hubNotice = it) }, label = { Text("Hub Notice") }, modifier = Modifier.fillMaxWidth())
            Button(
                onClick = {
                    isSaving = true
                    coroutineScope.launch {
                        // isSaving disables the button until savePremiumFeatures returns, so a
                        // second tap cannot start another save. It is reset whether the save
                        // succeeds or fails.
                        val res = promoRepo.savePremiumFeatures(dto)
                        isSaving = false
                        if (res.isSuccess) {
                            // Labels of the flags that are OFF in the saved dto, joined with
                            // joinToString's default ", ". For example, with Touch and Logs off
                            // this gives "Touch Optimization, Logs & Monitoring". With everything
                            // on, the detail is just "OFF: ".
                            val off = featureFlags.filter { !it.isOn(dto) }.joinToString { it.label }
                            configRepo.logAdminAction(currentUser?.userId ?: "admin", "SAVE_PREMIUM_FEATURES", "premium_features", "OFF: $off")
                        }
                        // On failure the toast shows the exception's message. On success it reads
                        // "Premium features saved".
                        Toast.makeText(context, res.exceptionOrNull()?.message ?: "Premium features saved", Toast.LENGTH_SHORT).show()
                    }
                },
                enabled = !isSaving,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Save") }
        }
    }
}
