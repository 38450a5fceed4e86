/*
 * Lets the user pick one configuration for a model and adjust the active dynamic settings, then
 * hands the chosen config to the caller. ConfigurationScreen observes both lists from
 * SensivityRepository and keeps two snapshot maps of the values changed in this session.
 * ExtraSettingRow reads a value from those maps first and falls back to ExtraSettingsPreferences,
 * so an edit shows at once without reading storage again. The selected config is worked out again
 * on each recomposition, and the Continue button is enabled only while that id matches a loaded
 * config.
 */
package com.example.presentation.sensivity

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.settings.ExtraSettingsPreferences
import com.example.data.models.DynamicSettingDto
import com.example.data.models.SensivityConfigDto
import com.example.data.repositories.SensivityRepository
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.accentCyanLight
import com.example.ui.theme.cleanBorderBlue
import com.example.ui.theme.executeGreen
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * Third step: the configurations for the chosen model, and the admin's dynamic settings as extra
 * gaming settings, each saved on this device as it changes.
 */
@Composable
fun ConfigurationScreen(
    companyId: String,
    modelId: String,
    modelName: String,
    onConfigurationComplete: (SensivityConfigDto) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Both helpers are remembered, so recomposition reuses one instance instead of building a new
    // repository or preferences object each time.
    val sensivityRepo = remember { SensivityRepository() }
    val extraPrefs = remember { ExtraSettingsPreferences(context) }
    // Keying remember on both ids keeps the same flow across recompositions. A fresh flow on each
    // recomposition would restart collection and briefly reset configs to the empty initial list.
    val configs by remember(companyId, modelId) { sensivityRepo.observeConfigs(companyId, modelId) }.collectAsState(initial = emptyList())
    val dynamicSettings by remember { sensivityRepo.observeDynamicSettings() }.collectAsState(initial = emptyList())
    // These maps hold this session's values keyed by settingId, one map for sliders and one for
    // segmented choices. A key that is absent means the row falls back to the stored preference.
    val extraSliderValues = remember { mutableStateMapOf<String, Float>() }
    val extraSegmentedValues = remember { mutableStateMapOf<String, String>() }
    // Until the user taps one, the first config marked active is the chosen one.
    var pickedConfigId by remember { mutableStateOf<String?>(null) }
    // If the tapped id later disappears from configs, find returns null and Continue stays
    // disabled. It does not fall back to the active config.
    val selectedConfigId = pickedConfigId ?: configs.firstOrNull { it.active }?.configId
    val selectedConfig = configs.find { it.configId == selectedConfigId }

    Scaffold(
        topBar = { AppTopBar(title = modelName.ifBlank { "Configuration" }, showBack = true, onBack = onBack) },
        containerColor = navyBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item { Text("Configurations", color = textPrimary, fontWeight = FontWeight.Bold) }
            // Tapping a card only records its id. The highlight, a 2dp green border instead of a
            // faint 1dp blue one, follows from the comparison with selectedConfigId on the next
            // recomposition.
            items(configs) { config ->
                val selected = config.configId == selectedConfigId
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { pickedConfigId = config.configId },
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface),
                    border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) executeGreen else cleanBorderBlue.copy(alpha = 0.3f))
                ) {
                    Column(Modifier.padding(14.dp)) {
                        Text(config.name, color = textPrimary, fontWeight = FontWeight.Bold)
                        Text(config.description, color = textSecondary, fontSize = 12.sp)
                    }
                }
            }
            // Inactive settings are dropped before both the header check and the rows, so the
            // heading appears only when at least one row follows it.
            val extraSettings = dynamicSettings.filter { it.active }
            if (extraSettings.isNotEmpty()) {
                item { Text("Extra Gaming Settings", color = textPrimary, fontWeight = FontWeight.Bold) }
            }
            items(extraSettings) { setting ->
                ExtraSettingRow(setting, extraPrefs, extraSliderValues, extraSegmentedValues)
            }
            item {
                // The click passes the selected config object itself. When nothing matches, the
                // button is disabled, and the let also guards against a null config.
                Button(
                    onClick = { selectedConfig?.let(onConfigurationComplete) },
                    enabled = selectedConfig != null,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
                ) {
                    Text("Continue", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** A setting with options is a segmented choice saved as a level; any other is a slider. */
@Composable
private fun ExtraSettingRow(
    setting: DynamicSettingDto,
    extraPrefs: ExtraSettingsPreferences,
    extraSliderValues: SnapshotStateMap<String, Float>,
    extraSegmentedValues: SnapshotStateMap<String, String>
) {
    // settingId is the key for both maps, for the preferences and for the remembered callbacks.
    val key = setting.settingId
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface)
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(setting.name, color = textPrimary, fontWeight = FontWeight.Bold)
            if (setting.description.isNotBlank()) Text(setting.description, color = textSecondary, fontSize = 12.sp)
            if (setting.options.isNotEmpty()) {
                // Lookup order is this session's choice, then the saved level, then defaultValue,
                // then the first option when defaultValue is blank. options is non-empty in this
                // branch, so first() cannot throw.
                val current = extraSegmentedValues[key] ?: extraPrefs.getLevel(key, setting.defaultValue.ifBlank { setting.options.first() })
                // remember(key) keeps one callback per setting across recompositions. It builds a
                // new one only if this row is reused for another settingId.
                val onSelect = remember(key) { ExtraSegmentedCallback(extraSegmentedValues, key, extraPrefs) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    setting.options.forEach { option ->
                        FilterChip(selected = current == option, onClick = { onSelect(option) }, label = { Text(option) })
                    }
                }
            } else {
                val min = setting.minValue.toFloatOrNull() ?: 0f
                // Bounds that don't parse fall back to 0 and 100, and max is forced at least one
                // above min so the range is never empty or inverted. For example, min "50" with
                // max "20" gives the range 50..51.
                val max = (setting.maxValue.toFloatOrNull() ?: 100f).coerceAtLeast(min + 1f)
                // When nothing is stored, the default is defaultValue if it parses as a number,
                // otherwise 70.
                val value = extraSliderValues[key] ?: extraPrefs.getSlider(key, setting.defaultValue.toFloatOrNull() ?: 70f)
                val onChange = remember(key) { ExtraSliderCallback(extraSliderValues, key, extraPrefs) }
                Text("${value.toInt()} ${setting.unit}", color = accentCyanLight, fontSize = 12.sp)
                // Only the thumb position is clamped into min..max. The label above prints the
                // unclamped value, truncated to an integer.
                Slider(value = value.coerceIn(min, max), onValueChange = onChange, valueRange = min..max)
            }
        }
    }
}
