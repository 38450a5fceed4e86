/*
 * Shows the calibration summary for one config and runs the calibration when the user taps
 * Execute. Device readings and the optimal profile are taken once from AndroidSettingsManager and
 * remembered. The tuning values start from GamingPreferencesManager and the sensitivities from
 * that profile. Execute launches runSensitivityCalibration and passes it the state holders
 * themselves, so the progress bar, message, shown sensitivities and success dialog follow whatever
 * it writes into them. The dialog's Done button is the only path to onFinish.
 */
package com.example.presentation.sensivity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.settings.AndroidSettingsManager
import com.example.core.settings.GamingPreferencesManager
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.SensivityRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.accentCyanLight
import com.example.ui.theme.executeGreen
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * Last step: shows the chosen config with this device's detected values and the recommended
 * sensitivities, and on Execute runs the calibration, which saves the gaming preferences and, for
 * a signed-in user, records the device and the setup history.
 */
@Composable
fun ExecuteScreen(
    companyId: String,
    modelId: String,
    configId: String,
    sessionViewModel: AuthSessionViewModel,
    onFinish: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sensivityRepo = remember { SensivityRepository() }
    val configRepo = remember { ConfigRepository() }
    val gamingPrefs = remember { GamingPreferencesManager(context) }
    // These three are kept as State objects, without by-delegation, because the calibration call
    // takes the holders rather than snapshots of their values.
    val currentUser = sessionViewModel.currentUser.collectAsState()
    val companies = remember { sensivityRepo.observeCompanies() }.collectAsState(initial = emptyList())
    val modelsForCompany = remember(companyId) { sensivityRepo.observeModels(companyId) }.collectAsState(initial = emptyList())
    // Keyed on both ids so the same flow survives recomposition. config is null until the list
    // loads, or when configId is not in it; then its card is hidden and the title reads Execute.
    val configs by remember(companyId, modelId) { sensivityRepo.observeConfigs(companyId, modelId) }.collectAsState(initial = emptyList())
    val config = configs.find { it.configId == configId }

    // These are read once and remembered, so the detected device, DPI, refresh rate and profile
    // stay fixed while this screen remains in composition.
    val detectedBrand = remember { AndroidSettingsManager.getDeviceBrand() }
    val detectedModel = remember { AndroidSettingsManager.getDeviceModel() }
    val dpi = remember { AndroidSettingsManager.getCurrentDpi(context) }
    val refreshRate = remember { AndroidSettingsManager.getCurrentRefreshRate(context) }
    val optimalProfile = remember { AndroidSettingsManager.calculateOptimalSensitivity(context) }

    // isCalibrating both shows the progress bar and disables Execute. calibrationStep is read as a
    // fraction of four steps.
    val isCalibrating = remember { mutableStateOf(false) }
    val calibrationStep = remember { mutableIntStateOf(0) }
    val calibrationMessage = remember { mutableStateOf("") }
    // These start from the values currently stored in GamingPreferencesManager.
    val touchResponseLevel = remember { mutableFloatStateOf(gamingPrefs.touchResponseLevel) }
    val aimSmoothness = remember { mutableFloatStateOf(gamingPrefs.aimDragSmooth) }
    val fpsBoost = remember { mutableFloatStateOf(gamingPrefs.fpsBoost) }
    val pointerSpeed = remember { mutableFloatStateOf(gamingPrefs.pointerSpeedLevel) }
    // The custom names start empty, and the selected ids start from the navigation arguments.
    val customCompanyName = remember { mutableStateOf("") }
    val selectedCompanyId = remember { mutableStateOf(companyId) }
    val customModelName = remember { mutableStateOf("") }
    val selectedModelId = remember { mutableStateOf(modelId) }
    // The sensitivities start at the computed profile, converted to Float for the state holders.
    // The summary card reads them back through toInt, so 87.9 would show as 87.
    val generalSens = remember { mutableFloatStateOf(optimalProfile.general.toFloat()) }
    val redDotSens = remember { mutableFloatStateOf(optimalProfile.redDot.toFloat()) }
    val scope2xSens = remember { mutableFloatStateOf(optimalProfile.scope2x.toFloat()) }
    val scope4xSens = remember { mutableFloatStateOf(optimalProfile.scope4x.toFloat()) }
    val sniperSens = remember { mutableFloatStateOf(optimalProfile.sniper.toFloat()) }
    val freeLookSens = remember { mutableFloatStateOf(optimalProfile.freeLook.toFloat()) }
    val showSuccessDialog = remember { mutableStateOf(false) }

    Scaffold(
        topBar = { AppTopBar(title = config?.name ?: "Execute") },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            InfoCard("Detected Device", listOf(
                "Device" to "$detectedBrand $detectedModel",
                "DPI" to dpi.toString(),
                "Refresh Rate" to "${refreshRate.toInt()} Hz"
            ))
            // Each settings entry becomes one label and value row, in the order toList yields
            // them.
            if (config != null) InfoCard(config.name, config.settings.toList())
            InfoCard("Recommended Sensitivity", listOf(
                "General" to generalSens.floatValue.toInt().toString(),
                "Red Dot" to redDotSens.floatValue.toInt().toString(),
                "2X Scope" to scope2xSens.floatValue.toInt().toString(),
                "4X Scope" to scope4xSens.floatValue.toInt().toString(),
                "Sniper Scope" to sniperSens.floatValue.toInt().toString(),
                "Free Look" to freeLookSens.floatValue.toInt().toString(),
                "Fire Button" to "${optimalProfile.fireButtonSize}%"
            ))
            if (isCalibrating.value) {
                // Progress is the step divided by four: step 2 fills half the bar, and step 4
                // fills all of it.
                LinearProgressIndicator(progress = { calibrationStep.intValue / 4f }, modifier = Modifier.fillMaxWidth())
                Text(calibrationMessage.value, color = textSecondary, fontSize = 13.sp)
            }
            Button(
                onClick = {
                    scope.launch {
                        // The launch runs in the composition's scope, so leaving the screen
                        // cancels a calibration that is still in progress.
                        runSensitivityCalibration(
                            detectedModel, dpi, detectedBrand, context, gamingPrefs, configRepo, refreshRate,
                            optimalProfile, isCalibrating, calibrationStep, calibrationMessage, touchResponseLevel,
                            aimSmoothness, fpsBoost, pointerSpeed, currentUser, customCompanyName, companies,
                            selectedCompanyId, customModelName, modelsForCompany, selectedModelId, generalSens,
                            redDotSens, scope2xSens, scope4xSens, sniperSens, freeLookSens, showSuccessDialog
                        )
                    }
                },
                enabled = !isCalibrating.value,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = executeGreen)
            ) {
                Text("Execute", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }

    if (showSuccessDialog.value) {
        // onDismissRequest does nothing, so back presses and taps outside leave the dialog open.
        // Only Done clears the flag and calls onFinish.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Sensitivity Applied") },
            text = { Text("Your device is calibrated. Set the values above in the game.") },
            confirmButton = {
                Button(onClick = { showSuccessDialog.value = false; onFinish() }) { Text("Done") }
            }
        )
    }
}

/**
 * Draws a titled card of label and value rows, with labels on the left and values pushed to the
 * right edge by SpaceBetween.
 */
@Composable
private fun InfoCard(title: String, rows: List<Pair<String, String>>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, color = textPrimary, fontWeight = FontWeight.Bold)
            rows.forEach { (label, value) ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(label, color = textSecondary, fontSize = 13.sp)
                    Text(value, color = accentCyanLight, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
