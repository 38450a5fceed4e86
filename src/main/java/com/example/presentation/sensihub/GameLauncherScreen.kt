/*
 * Lists launchable apps and, on a tap, runs boostGame and then opens the chosen app through
 * AndroidSettingsManager. Access is checked with hasPremiumAccess on every recomposition, using
 * the session user and the premium-features flow. While the screen is composed, it forces
 * portrait, starts FPS tracking and samples performance every two seconds. Its DisposableEffects
 * restore the orientation and stop FPS tracking when it leaves. The shared boosting flag disables
 * every row from the tap until the boost work is done.
 */
package com.example.presentation.sensihub

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.settings.AndroidSettingsManager
import com.example.core.system.BoostResult
import com.example.core.system.PerformanceMonitor
import com.example.core.system.ShizukuManager
import com.example.core.system.ShizukuStatus
import com.example.data.models.PremiumFeaturesDto
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The installed launchable apps; one tap boosts (RAM and cache cleanup) and then opens the app.
 * Behind the premium gate.
 */
@Composable
fun GameLauncherScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigate: (String) -> Unit,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val user by sessionViewModel.currentUser.collectAsState()
    // remember keeps one repository flow across recompositions. Until the flow emits, the gate
    // sees a default-constructed features object.
    val features by remember { PromoRepository().observePremiumFeatures() }
        .collectAsState(initial = PremiumFeaturesDto())
    // Re-evaluated with the current clock on each recomposition. The metrics state collected here
    // causes regular recompositions.
    val isPremium = hasPremiumAccess(user, features, System.currentTimeMillis())
    // null means the app list is still loading, and an empty list means none were found. The when
    // below shows a different message for each. Each pair's first and second become the
    // InstalledApp's first and second fields.
    val apps by produceState<List<InstalledApp>?>(null) {
        value = loadLaunchableApps(context).map { InstalledApp(it.first, it.second) }
    }
    // The boost toggle starts on only if Shizuku is connected when the screen is first composed.
    // Later status changes do not move it.
    val useShizuku = remember { mutableStateOf(ShizukuManager.status.value == ShizukuStatus.CONNECTED) }
    val result = remember { mutableStateOf<BoostResult?>(null) }
    val boosting = remember { mutableStateOf(false) }
    val metrics by PerformanceMonitor.metrics.collectAsState()

    // Portrait while the launcher is open; the previous orientation comes back on leaving.
    val activity = context as? Activity
    // The current orientation is read before forcing portrait, so restoreOrientationOnDispose can
    // put it back. If the context is not an Activity, both steps do nothing.
    DisposableEffect(Unit) {
        val old = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        restoreOrientationOnDispose(activity, old)
    }
    // FPS tracking starts once per entry into composition and is stopped by the returned dispose
    // callback.
    DisposableEffect(Unit) {
        PerformanceMonitor.startFps()
        stopFpsOnGameLauncherDispose()
    }
    // This loop has no exit of its own. It ends when the screen leaves composition and the
    // effect's coroutine is cancelled at delay.
    LaunchedEffect(Unit) {
        while (true) {
            PerformanceMonitor.sample(context)
            delay(2000)
        }
    }

    Scaffold(
        topBar = { AppTopBar("Game Booster Launcher", showBack = true, onBack = onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Returning from the Column lambda skips everything below, so users without access see
            // only the lock message.
            if (!isPremium) {
                PremiumLocked(onNavigate)
                return@Column
            }
            Text("FPS ${metrics.fps} • CPU ${metrics.cpuPercent}% • RAM ${metrics.ramPercent}%", color = textSecondary, fontSize = 12.sp)
            Toggle("Shizuku Boost", useShizuku.value) { useShizuku.value = it }
            if (boosting.value) Text("Boosting…", color = goldAccent, fontWeight = FontWeight.Bold)
            result.value?.let { r ->
                Text("RAM ${r.beforeMb} → ${r.afterMb} MB free (+${r.ramFreedMb} MB)", color = executeGreen, fontWeight = FontWeight.Bold)
            }
            val list = apps
            when {
                list == null -> Text("Loading…", color = textSecondary)
                list.isEmpty() -> Text("কোনো অ্যাপ পাওয়া যায়নি", color = textSecondary)
                else -> list.forEach { app ->
                    AppRow(context, app, enabled = !boosting.value) {
                        // Set before launching, so the rows are disabled on the next recomposition
                        // rather than after the coroutine starts.
                        boosting.value = true
                        // Runs on Main and awaits boostGame before launching the app, so the app
                        // opens only after the boost finishes.
                        scope.launch(Dispatchers.Main) {
                            boostGame(context, useShizuku, result, boosting)
                            AndroidSettingsManager.launchGame(context, app.pkg)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One tappable app row. Its icon loads asynchronously, keyed on the package, and the image is left
 * out until the bitmap arrives.
 */
@Composable
private fun AppRow(context: android.content.Context, app: InstalledApp, enabled: Boolean, onClick: () -> Unit) {
    val icon by produceState<ImageBitmap?>(null, app.pkg) { value = loadAppIcon(context, app.pkg) }
    Card(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = navyCard)
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            icon?.let { Image(it, contentDescription = null, modifier = Modifier.size(40.dp)) }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(app.label, color = textPrimary, fontWeight = FontWeight.Bold)
                Text(app.pkg, color = textMuted, fontSize = 11.sp)
            }
            Text("▶ Boost & Play", color = executeGreen, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        }
    }
}
