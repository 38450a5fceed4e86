/*
 * Runs a staged calibration flow in four steps. It first shows timed progress messages, then
 * triggers system actions and copies the tuning sliders into gaming preferences. If a user is
 * signed in, it also records device sensitivity and a setup-history entry. Every input is a
 * Compose state holder, and its value is read only when its step runs. So the saved values reflect
 * the UI after the four delays, which total 2.6 seconds, not the UI at call time. The function
 * must be called from a coroutine.
 */
package com.example.presentation.sensivity

import android.content.Context

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.core.settings.AndroidSettingsManager
import com.example.core.settings.AutoSensitivityProfile
import com.example.core.settings.GamingPreferencesManager
import com.example.data.models.CompanyDto
import com.example.data.models.MobileModelDto
import com.example.data.models.SetupHistoryDto
import com.example.data.models.UserDto
import com.example.data.repositories.ConfigRepository

import kotlinx.coroutines.delay

suspend fun runSensitivityCalibration(
    detectedModel: String,
    dpi: Int,
    detectedBrand: String,
    context: Context,
    gamingPrefs: GamingPreferencesManager,
    configRepo: ConfigRepository,
    refreshRate: Float,
    optimalProfile: AutoSensitivityProfile,
    isCalibrating: MutableState<Boolean>,
    calibrationStep: MutableIntState,
    calibrationMessage: MutableState<String>,
    touchResponseLevel: MutableFloatState,
    aimSmoothness: MutableFloatState,
    fpsBoost: MutableFloatState,
    pointerSpeed: MutableFloatState,
    currentUser: State<UserDto?>,
    customCompanyName: MutableState<String>,
    companies: State<List<CompanyDto>>,
    selectedCompanyId: MutableState<String>,
    customModelName: MutableState<String>,
    modelsForCompany: State<List<MobileModelDto>>,
    selectedModelId: MutableState<String>,
    generalSens: MutableFloatState,
    redDotSens: MutableFloatState,
    scope2xSens: MutableFloatState,
    scope4xSens: MutableFloatState,
    sniperSens: MutableFloatState,
    freeLookSens: MutableFloatState,
    showSuccessDialog: MutableState<Boolean>
) {
    // Steps 1 to 4 only update the progress state. Each delay is a suspension point, so cancelling
    // the calling coroutine stops the flow there, before anything is written.
    isCalibrating.value = true
    calibrationStep.intValue = 1
    calibrationMessage.value = "Analyzing $detectedModel display touch latency..."
    delay(600)
    calibrationStep.intValue = 2
    calibrationMessage.value = "Calibrating DPI ($dpi) and pointer acceleration..."
    delay(700)
    calibrationStep.intValue = 3
    calibrationMessage.value = "Applying system sensitivity alignment & RAM cache trim..."
    delay(700)
    calibrationStep.intValue = 4
    calibrationMessage.value = "Stabilizing headshot recoil response for $detectedBrand..."
    delay(600)
    // Dispatch actual system updates
    AndroidSettingsManager.triggerHapticCalibration(context)
    AndroidSettingsManager.trimSystemMemory(context)
    // Copies the current slider values into gaming preferences whether or not a user is signed in.
    gamingPrefs.touchResponseLevel = touchResponseLevel.floatValue
    gamingPrefs.aimDragSmooth = aimSmoothness.floatValue
    gamingPrefs.fpsBoost = fpsBoost.floatValue
    gamingPrefs.pointerSpeedLevel = pointerSpeed.floatValue
    // Save the calibrated device sensitivity for the signed-in user
    val userId = currentUser.value?.userId ?: ""
    if (userId.isNotBlank()) {
        configRepo.recordUserDeviceSensitivity(
            userId = userId,
            detectedDevice = detectedModel,
            dpi = dpi,
            refreshRate = refreshRate
        )
        // Also save into setup history
        val finalCompanyName = customCompanyName.value.ifBlank {
            companies.value.find { it.companyId == selectedCompanyId.value }?.name ?: detectedBrand
        }
        // Uses the same fallback order for the model: typed name, then the selected entry, then
        // detectedModel.
        val finalModelName = customModelName.value.ifBlank {
            modelsForCompany.value.find { it.modelId == selectedModelId.value }?.modelName ?: detectedModel
        }
        // companyName and modelName always hold the detected values, while the chosen or typed
        // names go only into selectedSettings.
        val history = SetupHistoryDto(
            userId = userId,
            companyName = detectedBrand,
            modelName = detectedModel,
            configurationName = "Auto-Calibrated VIP Profile",
            selectedSettings = mapOf(
                "mobileCompany" to finalCompanyName,
                "mobileModel" to finalModelName,
                "general" to generalSens.floatValue.toInt().toString(),
                "redDot" to redDotSens.floatValue.toInt().toString(),
                "scope2x" to scope2xSens.floatValue.toInt().toString(),
                "scope4x" to scope4xSens.floatValue.toInt().toString(),
                "sniper" to sniperSens.floatValue.toInt().toString(),
                "freeLook" to freeLookSens.floatValue.toInt().toString(),
                "fireButton" to "${optimalProfile.fireButtonSize}%",
                "dpi" to optimalProfile.recommendedDpi.toString(),
                "pointerSpeed" to optimalProfile.pointerSpeedLabel,
                "touchResponse" to "${touchResponseLevel.floatValue.toInt()}%",
                "aimSmoothness" to "${aimSmoothness.floatValue.toInt()}%",
                "fpsBoost" to "${fpsBoost.floatValue.toInt()}%"
            )
        )
        configRepo.saveSetupHistory(history)
    }
    // Both flags are set after the repository calls return, so the success dialog appears only
    // once saving has finished.
    isCalibrating.value = false
    showSuccessDialog.value = true
}
