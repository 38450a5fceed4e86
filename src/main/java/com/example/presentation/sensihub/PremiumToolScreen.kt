/*
 * Renders the premium tool named by toolId. The tool's tile is looked up in
 * PremiumTools.tiles(features). Access is granted either by the premium gate or by that tool's own
 * free flag. The screen then dispatches to one private panel composable. The panels share the
 * small builders Heading, Choices, Toggle, Action, Info and Results. Most panels keep remembered
 * MutableState and launch their work on the screen's coroutine scope. When that work finishes, it
 * writes into the state and the panel redraws. Shizuku status is collected once at the top and
 * refreshed on entry.
 */
package com.example.presentation.sensihub

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.navigation.Screen
import com.example.core.settings.AndroidSettingsManager
import com.example.core.system.AppLogger
import com.example.core.system.BoostResult
import com.example.core.system.CursorShape
import com.example.core.system.DeviceInfo
import com.example.core.system.GameProfile
import com.example.core.system.NetworkTools
import com.example.core.system.PerformanceMonitor
import com.example.core.system.PremiumToolsStore
import com.example.core.system.SensitivityProfile
import com.example.core.system.ShizukuManager
import com.example.core.system.ShizukuStatus
import com.example.data.models.PremiumFeaturesDto
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.service.CursorRenderer
import com.example.service.FloatingOverlayService
import com.example.ui.theme.*
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One premium tool, by its [PremiumTools] key. Behind the premium gate; a tool that needs Shizuku
 * says so while Shizuku is not connected.
 */
@Composable
fun PremiumToolScreen(
    toolId: String,
    sessionViewModel: AuthSessionViewModel,
    onNavigate: (String) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val user by sessionViewModel.currentUser.collectAsState()
    // One flow is remembered for the screen's lifetime. Until it emits, tiles, the gate and the
    // free-tool check all use a default-constructed features object.
    val features by remember { PromoRepository().observePremiumFeatures() }
        .collectAsState(initial = PremiumFeaturesDto())
    // Kept as a State rather than a plain value so that ProfilesPanel can read the latest status
    // whenever it reads it.
    val status = ShizukuManager.status.collectAsState()
    // tile is null when toolId is not among the tiles produced for the current features.
    val tile = PremiumTools.tiles(features).find { it.key == toolId }
    // Either general premium access or the per-tool free flag unlocks this screen.
    val isPremium = hasPremiumAccess(user, features, System.currentTimeMillis()) || PremiumTools.isFree(features, toolId)
    // Runs once per entry into composition, so the status shown reflects the service when the tool
    // opens.
    LaunchedEffect(Unit) { ShizukuManager.refresh() }

    Scaffold(
        topBar = { AppTopBar(tile?.title ?: "Premium Tool", showBack = true, onBack = onBack) },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The lock is checked before the tile lookup, so a user without access sees the lock
            // even for a toolId with no tile.
            when {
                !isPremium -> PremiumLocked(onNavigate)
                tile == null -> Text("এই টুলটি এখন চালু নেই।", color = textSecondary)
                else -> {
                    // This is only a warning. The panel below is still drawn, and the button
                    // routes to the Shizuku tool's own screen.
                    if (tile.needsShizuku && status.value != ShizukuStatus.CONNECTED) {
                        Card(colors = CardDefaults.cardColors(containerColor = goldBackground)) {
                            Column(Modifier.padding(12.dp)) {
                                Text("Shizuku connected নয় (${status.value.name}) — এই টুলের জন্য Shizuku লাগবে।", color = textPrimary)
                                TextButton(onClick = { onNavigate(Screen.PremiumTool.createRoute(PremiumTools.SHIZUKU)) }) { Text("Shizuku Center") }
                            }
                        }
                    }
                    // A toolId matching no case draws nothing beyond the warning, because this
                    // when is a statement and needs no else.
                    when (toolId) {
                        PremiumTools.TOUCH -> TouchPanel(scope)
                        PremiumTools.SETTINGS -> {
                            Info("DPI", AndroidSettingsManager.getCurrentDpi(context).toString())
                            // The settings branch keeps its own results list and shares it with
                            // PointerSpeed, so applied writes appear right under the slider.
                            val results = remember { mutableStateOf<List<ShizukuManager.ApplyResult>>(emptyList()) }
                            PointerSpeed(scope, results)
                            Results(results.value)
                        }
                        PremiumTools.PERFORMANCE -> PerformancePanel(context, scope)
                        PremiumTools.BOOSTER -> BoosterPanel(context, scope)
                        PremiumTools.MONITOR -> MonitorPanel(context)
                        PremiumTools.CACHE -> CachePanel(context, scope)
                        PremiumTools.GPU -> GpuPanel(scope)
                        PremiumTools.DISPLAY -> DisplayPanel(context, scope)
                        PremiumTools.PROFILES -> ProfilesPanel(context, scope, status)
                        PremiumTools.GENERATOR -> GeneratorPanel(context)
                        PremiumTools.NETWORK -> NetworkPanel(context, scope)
                        PremiumTools.SHIZUKU -> ShizukuPanel(context, scope, status.value)
                        PremiumTools.LOGS -> LogsPanel()
                        PremiumTools.DEVICE -> DevicePanel(context)
                        PremiumTools.CURSOR -> CursorPanel(context)
                    }
                }
            }
        }
    }
}

/** What a user without premium access sees instead of a tool. */
@Composable
internal fun PremiumLocked(onNavigate: (String) -> Unit) {
    Text("🔒 এটি একটি Premium টুল। ব্যবহার করতে একটি Plan নিন।", color = textPrimary, fontWeight = FontWeight.Bold)
    Button(onClick = { onNavigate(Screen.Plans.route) }) { Text("View Plans") }
}

/**
 * A label that takes all free width on the left, with the bold value pushed to the right edge.
 */
@Composable
internal fun Info(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, color = textSecondary, modifier = Modifier.weight(1f))
        Text(value, color = textPrimary, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun Heading(text: String) = Text(text, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)

/**
 * A horizontally scrolling row of options. Only the option equal to selected is a filled button.
 * Passing null leaves every option outlined, which is how one-shot pickers are built.
 */
@Composable
private fun Choices(options: List<String>, selected: String?, onPick: (String) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { o ->
            if (o == selected) Button(onClick = { onPick(o) }) { Text(o) }
            else OutlinedButton(onClick = { onPick(o) }) { Text(o) }
        }
    }
}

@Composable
internal fun Toggle(label: String, on: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textPrimary, modifier = Modifier.weight(1f))
        Switch(checked = on, onCheckedChange = onChange)
    }
}

/**
 * Full-width green action button. enabled defaults to true.
 */
@Composable
private fun Action(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    Button(
        onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = executeGreen)
    ) { Text(text) }
}

/** Each verified write: key, outcome and the value before and after. */
@Composable
private fun Results(results: List<ShizukuManager.ApplyResult>) {
    // VERIFIED prints a green tick. Any other state prints a red cross with its state name. Blank
    // before or after values are shown as an em dash.
    results.forEach { r ->
        val ok = r.state == ShizukuManager.ApplyState.VERIFIED
        Text("${if (ok) "✓" else "✗"} ${r.key}: ${r.state} — ${r.message}", color = if (ok) executeGreen else statusRejected, fontSize = 12.sp)
        Text("${r.before.ifBlank { "—" }} → ${r.after.ifBlank { "—" }}", color = textMuted, fontSize = 11.sp)
    }
}

/** Overlays need the "display over other apps" grant; without it its settings page opens. */
private fun setOverlay(context: Context, on: Boolean, set: (Context, Boolean) -> Unit) {
    // Turning an overlay on without the grant only opens the settings page, and set is not called,
    // so the toggle must be flipped again after granting. Turning off always reaches set.
    if (on && !Settings.canDrawOverlays(context)) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
        context.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } else set(context, on)
}

@Composable
private fun TouchPanel(scope: CoroutineScope) {
    // Touch presets, animation scale and pointer speed all write into this one list, so it shows
    // whichever ran last.
    val results = remember { mutableStateOf<List<ShizukuManager.ApplyResult>>(emptyList()) }
    Heading("Touch profile")
    // "DEFAULT" is listed first, followed by the preset keys in the map's iteration order.
    Choices(listOf("DEFAULT") + OptimizationActions.touchPresets.keys, null) { p ->
        scope.launch { results.value = TouchProfileTask(p).run() }
    }
    Heading("Animation scale")
    Choices(listOf("0.5", "1.0"), null) { v -> scope.launch { results.value = TouchAnimationScaleTask(v).run() } }
    PointerSpeed(scope, results)
    Results(results.value)
}

@Composable
private fun PointerSpeed(scope: CoroutineScope, results: MutableState<List<ShizukuManager.ApplyResult>>) {
    // Starts at 0 each time the panel opens and is not read from the device.
    val pointer = remember { mutableFloatStateOf(0f) }
    Heading("Pointer speed: ${pointer.floatValue.roundToInt()}")
    // steps = 13 puts 13 stops between -7 and 7, giving 15 integer positions. The heading rounds
    // the value, for example 2.0 to "2".
    Slider(value = pointer.floatValue, onValueChange = { pointer.floatValue = it }, valueRange = -7f..7f, steps = 13)
    // The state object itself is handed over, so the task reads the value at the moment it runs.
    Action("Apply pointer speed") { scope.launch { results.value = applyPointerSpeed(pointer) } }
}

@Composable
private fun PerformancePanel(context: Context, scope: CoroutineScope) {
    // Starts from the stored "perf_mode", or BALANCED when none is stored. Picking a mode only
    // changes this local state until Apply is pressed.
    val selected = remember { mutableStateOf(PremiumToolsStore.getString("perf_mode", "BALANCED")) }
    val lines = remember { mutableStateOf<List<String>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    Choices(listOf("BALANCED", "PERFORMANCE", "BATTERY"), selected.value) { selected.value = it }
    // busy is set before launching, so the button is disabled and relabelled at once. The task
    // receives the same busy state.
    Action(if (busy.value) "Applying…" else "Apply", !busy.value) {
        busy.value = true
        // The task gets the selection, output lines and busy flag as states and writes its
        // progress into them on Main.
        scope.launch(Dispatchers.Main) { PerformanceModeTask(context, selected, lines, busy).run() }
    }
    lines.value.forEach { Text(it, color = textPrimary, fontSize = 12.sp) }
}

@Composable
private fun BoosterPanel(context: Context, scope: CoroutineScope) {
    // Here the deep clean defaults to on, unlike the launcher, where it follows the Shizuku
    // status.
    val useShizuku = remember { mutableStateOf(true) }
    val result = remember { mutableStateOf<BoostResult?>(null) }
    val boosting = remember { mutableStateOf(false) }
    Toggle("Shizuku দিয়ে গভীর ক্লিন", useShizuku.value) { useShizuku.value = it }
    Action(if (boosting.value) "Boosting…" else "🚀 Boost Now", !boosting.value) {
        boosting.value = true
        scope.launch(Dispatchers.Main) { boostGame(context, useShizuku, result, boosting) }
    }
    // The figures appear only after the first boost has produced a result.
    result.value?.let { r ->
        Info("RAM before", "${r.beforeMb} MB free")
        Info("RAM after", "${r.afterMb} MB free")
        Info("RAM freed", "${r.ramFreedMb} MB")
        Info("Apps cleaned", r.killed.toString())
        Info("Cache removed", "${r.cacheMb} MB")
        Info("Shizuku", if (r.shizukuUsed) "yes" else "no")
    }
}

@Composable
private fun MonitorPanel(context: Context) {
    // FPS tracking is paired with a stop on dispose, as on the launcher screen.
    DisposableEffect(Unit) {
        PerformanceMonitor.startFps()
        stopFpsOnMonitorDispose()
    }
    // Samples every second while the panel is shown. Cancellation at delay ends the loop when the
    // panel leaves.
    LaunchedEffect(Unit) {
        while (true) {
            PerformanceMonitor.sample(context)
            delay(1000)
        }
    }
    val metrics by PerformanceMonitor.metrics.collectAsState()
    val hud by FloatingOverlayService.hudActive.collectAsState()
    Info("FPS", metrics.fps.toString())
    // A trailing "~" marks CPU figures that are estimates.
    Info("CPU", "${metrics.cpuPercent}%${if (metrics.cpuIsEstimate) " ~" else ""}")
    Info("RAM", "${metrics.ramPercent}% (${metrics.ramUsedGb} / ${metrics.ramTotalGb} GB)")
    Info("Battery", "${metrics.batteryPercent}% • ${metrics.tempC}°C${if (metrics.isCharging) " • charging" else ""}")
    Info("Network", "↓ ${metrics.downKbps} kbps • ↑ ${metrics.upKbps} kbps")
    // The toggle reflects the service's hudActive flow, so it flips only once the service reports
    // the change.
    Toggle("Floating HUD", hud) { setOverlay(context, it, FloatingOverlayService::setHud) }
}

@Composable
private fun CachePanel(context: Context, scope: CoroutineScope) {
    // Holds the package currently being cleaned, or null. Every button is disabled while any
    // package is in progress.
    val busy = remember { mutableStateOf<String?>(null) }
    val resultText = remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    ShizukuManager.supportedGamePackages.forEach { pkg ->
        val name = if (pkg.endsWith("max")) "Free Fire MAX" else "Free Fire"
        // The label comes from whether the package name ends in "max". Only the button for the
        // package being cleaned reads "Cleaning…".
        Action(if (busy.value == pkg) "Cleaning…" else "Clean $name cache", busy.value == null) {
            busy.value = pkg
            scope.launch(Dispatchers.Main) { CacheCleanerTask(pkg, context, busy, resultText).run() }
        }
    }
    // The pair holds success and message. Success is drawn green and failure red.
    resultText.value?.let { (ok, text) -> Text(text, color = if (ok) executeGreen else statusRejected) }
}

/**
 * The first preset is a default-constructed GpuState. The second is a fixed set of values.
 * GpuPanel looks presets up by their preset name.
 */
private val gpuPresets = listOf(
    GpuState(),
    GpuState(0, "skiagl", latchUnsignaled = false, noBackpressure = false, gpuComposition = true,
        msaa = false, tripleBuffer = false, preset = "STABLE OPENGL")
)

/** Game driver through a verified setting, the renderer and buffer tweaks as debug properties. */
private suspend fun applyGpu(gpu: GpuState): List<String> {
    fun bit(on: Boolean) = if (on) "1" else "0"
    // The driver switch is written to the global settings table through the verified path. It is
    // reported by key, state and message.
    val driver = ShizukuManager.putVerified("global", "updatable_driver_all_apps", gpu.driver.toString())
    val props = listOf(
        "debug.hwui.renderer" to gpu.renderer,
        "debug.sf.latch_unsignaled" to bit(gpu.latchUnsignaled),
        "debug.sf.disable_backpressure" to bit(gpu.noBackpressure),
        "debug.sf.hw" to bit(gpu.gpuComposition),
        "debug.egl.force_msaa" to bit(gpu.msaa),
        "debug.sf.max_frame_buffer_acquired_buffers" to if (gpu.tripleBuffer) "3" else "2"
    )
    // The driver line comes first, then one line per property in list order. Each exec is awaited
    // in turn, and a failure does not stop later ones. For example, a successful run prints "✓
    // debug.sf.hw = 1".
    return listOf("${driver.key}: ${driver.state} — ${driver.message}") + props.map { (k, v) ->
        val r = ShizukuManager.exec("setprop $k $v")
        if (r.isSuccess) "✓ $k = $v" else "✗ $k: ${r.error}"
    }
}

@Composable
private fun GpuPanel(scope: CoroutineScope) {
    // Starts from the default state, which is also the first preset.
    var gpu by remember { mutableStateOf(GpuState()) }
    var lines by remember { mutableStateOf<List<String>>(emptyList()) }
    // Picking a preset replaces the whole state. Later toggles use copy, which keeps the preset
    // name, so that preset stays highlighted after edits.
    Choices(gpuPresets.map { it.preset }, gpu.preset) { name -> gpu = gpuPresets.first { it.preset == name } }
    Choices(listOf("skiavk", "skiagl"), gpu.renderer) { gpu = gpu.copy(renderer = it) }
    Toggle("Game Driver", gpu.driver == 1) { gpu = gpu.copy(driver = if (it) 1 else 0) }
    Toggle("Latch unsignaled", gpu.latchUnsignaled) { gpu = gpu.copy(latchUnsignaled = it) }
    Toggle("No backpressure", gpu.noBackpressure) { gpu = gpu.copy(noBackpressure = it) }
    Toggle("GPU composition", gpu.gpuComposition) { gpu = gpu.copy(gpuComposition = it) }
    Toggle("4x MSAA", gpu.msaa) { gpu = gpu.copy(msaa = it) }
    Toggle("Triple buffer", gpu.tripleBuffer) { gpu = gpu.copy(tripleBuffer = it) }
    // Nothing is written until Apply is pressed. The output lines are replaced only when every
    // step has returned.
    Action("Apply GPU settings") { scope.launch { lines = applyGpu(gpu) } }
    lines.forEach { Text(it, color = textPrimary, fontSize = 12.sp) }
}

@Composable
private fun DisplayPanel(context: Context, scope: CoroutineScope) {
    // Read once when the panel opens, so the shown rate does not follow changes applied below.
    val info = remember { DeviceInfo.display(context) }
    val results = remember { mutableStateOf<List<ShizukuManager.ApplyResult>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    Info("Resolution", "${info.width} × ${info.height}")
    Info("DPI", info.densityDpi.toString())
    Info("Refresh rate", "${info.refreshRate.roundToInt()} Hz")
    Heading("Refresh rate")
    // Falls back to the current rate when no supported rates are reported, and always appends
    // "Auto".
    Choices(info.supportedRates.ifEmpty { listOf(info.refreshRate) }.map { "${it.roundToInt()} Hz" } + "Auto", null) { label ->
        busy.value = true
        scope.launch {
            // "90 Hz" parses to 90f and goes to the peak-rate task. "Auto" still fails to parse
            // after removeSuffix, gives null, and goes to the zero-rate task.
            val hz = label.removeSuffix(" Hz").toFloatOrNull()
            if (hz == null) DisplayZeroRateTask(results, busy).run() else DisplayPeakRateTask(hz, results, busy).run()
        }
    }
    Heading("Animation scale")
    Choices(listOf("0", "0.5", "1.0"), null) { v ->
        busy.value = true
        // Like the rate tasks, this receives busy and the shared results list.
        scope.launch { DisplayAnimationScaleTask(v, results, busy).run() }
    }
    if (busy.value) Text("Applying…", color = textSecondary)
    Results(results.value)
}

@Composable
private fun ProfilesPanel(context: Context, scope: CoroutineScope, status: State<ShizukuStatus>) {
    val profiles by PremiumToolsStore.profiles.collectAsState()
    val editing = remember { mutableStateOf<GameProfile?>(null) }
    val launching = remember { mutableStateOf<String?>(null) }
    Action("+ New profile") {
        // The id is "p" followed by the current milliseconds. A non-null editing value opens the
        // editor below.
        editing.value = GameProfile(id = "p${System.currentTimeMillis()}", name = "", packageName = "", appLabel = "")
    }
    profiles.forEach { p ->
        Card(colors = CardDefaults.cardColors(containerColor = navyCard)) {
            // Each card receives the status State, plus the editing and launching states it may
            // change.
            GameProfileCardContent(p, scope, context, status, editing, launching)
        }
    }
    // The editor exists only while a profile is being edited. Setting editing back to null closes
    // it.
    editing.value?.let { ProfileEditor(context, it, editing) }
}

@Composable
private fun ProfileEditor(context: Context, start: GameProfile, editing: MutableState<GameProfile?>) {
    // Keyed on the profile id, so opening a different profile resets the draft, while
    // recompositions of the same profile keep the edits.
    var draft by remember(start.id) { mutableStateOf(start) }
    // A stored rate of 0 or less shows as an empty field. Input is filtered to digits only.
    var hz by remember(start.id) { mutableStateOf(if (start.refreshRate > 0) start.refreshRate.toString() else "") }
    // Save requires a non-blank name and package. The label comes from the package manager,
    // falling back to the name if the lookup throws. An empty rate field is stored as 0. Saving
    // then closes the editor.
    AlertDialog(
        onDismissRequest = { editing.value = null },
        title = { Text("Game profile") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedTextField(draft.name, { draft = draft.copy(name = it) }, label = { Text("Name") })
                // The package is trimmed on every keystroke, so spaces can never be typed into it.
                OutlinedTextField(draft.packageName, { draft = draft.copy(packageName = it.trim()) }, label = { Text("Package") })
                OutlinedTextField(hz, { hz = it.filter(Char::isDigit) }, label = { Text("Refresh rate (Hz)") })
                OutlinedTextField(draft.notes, { draft = draft.copy(notes = it) }, label = { Text("Notes") })
                // The first option is an empty string. It is highlighted when the profile has no
                // touch profile set.
                Choices(listOf("", "FAST", "BALANCED"), draft.touchProfile) { draft = draft.copy(touchProfile = it) }
                Toggle("Boost on launch", draft.boostOnLaunch) { draft = draft.copy(boostOnLaunch = it) }
                Toggle("Monitor HUD", draft.hudOnLaunch) { draft = draft.copy(hudOnLaunch = it) }
                Toggle("Cursor", draft.cursorOnLaunch) { draft = draft.copy(cursorOnLaunch = it) }
            }
        },
        confirmButton = {
            Button(enabled = draft.name.isNotBlank() && draft.packageName.isNotBlank(), onClick = {
                val pm = context.packageManager
                val label = runCatching { pm.getApplicationLabel(pm.getApplicationInfo(draft.packageName, 0)).toString() }
                    .getOrDefault(draft.name)
                PremiumToolsStore.saveProfile(draft.copy(appLabel = label, refreshRate = hz.toIntOrNull() ?: 0))
                editing.value = null
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = { editing.value = null }) { Text("Cancel") } }
    )
}

@Composable
private fun GeneratorPanel(context: Context) {
    val display = remember { DeviceInfo.display(context) }
    val ram = remember { DeviceInfo.ram(context) }
    // Width and height in pixels divided by dots per inch give inches, and the diagonal follows
    // from Pythagoras. For example, 1080/400 = 2.7 and 2400/400 = 6.0 give √43.29 ≈ 6.58.
    val inches = remember {
        val dm = context.resources.displayMetrics
        val w = dm.widthPixels / dm.xdpi
        val h = dm.heightPixels / dm.ydpi
        sqrt((w * w + h * h).toDouble())
    }
    // Starts at the device's density DPI and accepts digits only. An empty field passes 0 to the
    // generator.
    var dpi by remember { mutableStateOf(display.densityDpi.toString()) }
    var preference by remember { mutableStateOf("BALANCED") }
    var values by remember { mutableStateOf<IntArray?>(null) }
    var name by remember { mutableStateOf("") }
    val saved by PremiumToolsStore.sensitivityProfiles.collectAsState()
    OutlinedTextField(dpi, { dpi = it.filter(Char::isDigit) }, label = { Text("DPI") })
    Choices(listOf("FAST", "BALANCED", "SMOOTH"), preference) { preference = it }
    Action("Generate") {
        // Takes the rounded refresh rate, total RAM, DPI, diagonal inches, a fixed 0 and the
        // chosen preference.
        values = SensitivityGenerator.generate(
            SensitivityGenerator.Input(display.refreshRate.roundToInt(), ram.totalGb, dpi.toIntOrNull() ?: 0, inches, 0, preference)
        )
    }
    // Each value is shown beside the label at the same index. Saving maps indices 0 to 5 onto the
    // profile fields in the order written.
    values?.let { v ->
        SensitivityGenerator.labels.forEachIndexed { i, label -> Info(label, v[i].toString()) }
        OutlinedTextField(name, { name = it }, label = { Text("Profile name") })
        // Enabled only for a non-blank name, and the name is stored trimmed.
        Action("Save profile", name.isNotBlank()) {
            PremiumToolsStore.saveSensitivityProfile(
                SensitivityProfile(name.trim(), general = v[0], redDot = v[1], scope2x = v[2], scope4x = v[3],
                    sniper = v[4], freeLook = v[5], dpi = dpi.toIntOrNull() ?: 0)
            )
        }
    }
    if (saved.isNotEmpty()) Heading("Saved profiles")
    saved.forEach { s ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${s.name} • ${s.general}/${s.redDot}/${s.scope2x}/${s.scope4x}/${s.sniper}/${s.freeLook} • ${s.dpi} dpi",
                color = textPrimary, fontSize = 12.sp, modifier = Modifier.weight(1f))
            // Deletion is by name.
            TextButton(onClick = { PremiumToolsStore.deleteSensitivityProfile(s.name) }) { Text("Delete") }
        }
    }
}

@Composable
private fun NetworkPanel(context: Context, scope: CoroutineScope) {
    // Type and IP are read once when the panel opens.
    val state = remember { NetworkTools.state(context) }
    var regions by remember { mutableStateOf(NetworkTools.regions()) }
    var testing by remember { mutableStateOf(false) }
    Info("Network", state.type)
    Info("IP", state.ip)
    Action(if (testing) "Testing…" else "Ping test", !testing) {
        testing = true
        // Regions are pinged one after another. Each is marked testing, its bestOf result is
        // awaited, and then it is updated with the time and rating. Iterating a copy lets regions
        // be reassigned inside the loop, and matching by id updates the right entry.
        scope.launch {
            for (r in regions.toList()) {
                regions = regions.map { if (it.id == r.id) it.copy(testing = true) else it }
                val ms = NetworkTools.bestOf(r.host, r.port)
                regions = regions.map { if (it.id == r.id) it.copy(pingMs = ms, testing = false, rating = NetworkTools.rating(ms)) else it }
            }
            testing = false
        }
    }
    // Shows "…" while testing and "—" before any test. A negative time shows the rating alone.
    // Otherwise both appear, for example "42 ms • " followed by the rating.
    regions.forEach { r ->
        Info("${r.flag} ${r.name}", when {
            r.testing -> "…"
            r.rating == "UNTESTED" -> "—"
            r.pingMs < 0 -> r.rating
            else -> "${r.pingMs} ms • ${r.rating}"
        })
    }
}

@Composable
private fun ShizukuPanel(context: Context, scope: CoroutineScope, status: ShizukuStatus) {
    var output by remember { mutableStateOf("") }
    Info("Status", status.name)
    Info("Shizuku app", if (ShizukuManager.isInstalled(context)) "Installed" else "Not installed")
    Action("Refresh") { ShizukuManager.refresh() }
    Action("Request permission") { ShizukuManager.requestPermission() }
    Action("Open Shizuku") { ShizukuManager.openShizukuApp(context) }
    Action("Wireless debugging") { ShizukuManager.openWirelessDebugging(context) }
    Action("Test command (id)") {
        // Shows standard output if present, otherwise the error text, otherwise the exit code, for
        // example "exit 1".
        scope.launch { val r = ShizukuManager.exec("id"); output = r.output.ifBlank { r.error.ifBlank { "exit ${r.exitCode}" } } }
    }
    if (output.isNotBlank()) Text(output, color = textPrimary, fontSize = 12.sp)
}

@Composable
private fun LogsPanel() {
    val entries by AppLogger.entries.collectAsState()
    Action("Clear logs") { AppLogger.clear() }
    if (entries.isEmpty()) Text("No logs yet", color = textSecondary)
    // Only the first 100 entries are drawn. A detail line is added only when the entry has one.
    entries.take(100).forEach { e ->
        Text("[${e.level}] ${e.tag}: ${e.message}", color = textPrimary, fontSize = 12.sp)
        if (e.detail.isNotBlank()) Text(e.detail, color = textMuted, fontSize = 11.sp)
    }
}

@Composable
private fun DevicePanel(context: Context) {
    // Each reading is taken once when the panel opens and is not refreshed while it stays open.
    val spec = remember { DeviceInfo.spec() }
    val ram = remember { DeviceInfo.ram(context) }
    val storage = remember { DeviceInfo.storage() }
    val battery = remember { DeviceInfo.battery(context) }
    val display = remember { DeviceInfo.display(context) }
    Info("Device", "${spec.brand} ${spec.model}")
    Info("Android", "${spec.androidVersion} (API ${spec.apiLevel})")
    Info("CPU", "${spec.hardware} • ${spec.cpuCores} cores • ${spec.cpuAbi}")
    Info("Kernel", spec.kernel)
    Info("RAM", "${ram.usedGb} / ${ram.totalGb} GB (${ram.usedPercent}%)")
    Info("Storage", "${storage.usedGb} / ${storage.totalGb} GB (${storage.usedPercent}%)")
    Info("Battery", "${battery.levelPercent}% • ${battery.temperatureC}°C • ${battery.health}")
    Info("Display", "${display.width} × ${display.height} • ${display.densityDpi} dpi • ${display.refreshRate.roundToInt()} Hz")
}

@Composable
private fun CursorPanel(context: Context) {
    val cfg by PremiumToolsStore.cursor.collectAsState()
    val saved by PremiumToolsStore.presets.collectAsState()
    val active by FloatingOverlayService.cursorActive.collectAsState()
    var name by remember { mutableStateOf("") }
    // A 120dp preview that draws the current cursor config at the canvas centre with
    // CursorRenderer. It redraws whenever the config flow emits.
    Canvas(Modifier.size(120.dp)) {
        drawIntoCanvas {
            CursorRenderer.draw(it.nativeCanvas, size.width / 2, size.height / 2, cfg, density,
                Paint(Paint.ANTI_ALIAS_FLAG), Paint(Paint.ANTI_ALIAS_FLAG))
        }
    }
    Toggle("Crosshair overlay", active) { setOverlay(context, it, FloatingOverlayService::setCursor) }
    Heading("Shape")
    // Labels come from the same entries, so the lookup by label always finds a shape.
    Choices(CursorShape.entries.map { it.label }, cfg.shape.label) { l ->
        PremiumToolsStore.updateCursor(cfg.copy(shape = CursorShape.entries.first { it.label == l }))
    }
    Heading("Colour")
    Choices(listOf("#FF1744", "#00E676", "#00E5FF", "#FFEA00", "#FFFFFF"), cfg.colorHex) {
        PremiumToolsStore.updateCursor(cfg.copy(colorHex = it))
    }
    Heading("Size: ${cfg.size.roundToInt()}")
    // Each slider movement writes a new config to the store. The preview and this heading redraw
    // from the flow.
    Slider(value = cfg.size, onValueChange = { PremiumToolsStore.updateCursor(cfg.copy(size = it)) }, valueRange = 8f..80f)
    Heading("Presets")
    // Built-in presets are listed before saved ones. A name with no matching preset does nothing.
    Choices((PremiumToolsStore.builtInPresets + saved).map { it.name }, null) { n ->
        PremiumToolsStore.findPreset(n)?.let { PremiumToolsStore.updateCursor(it) }
    }
    OutlinedTextField(name, { name = it }, label = { Text("Preset name") })
    // Enabled only for a non-blank name, which is passed to the store trimmed.
    Action("Save preset", name.isNotBlank()) { PremiumToolsStore.savePreset(name.trim()) }
}
