/*
 * Keeps one named slider setting in step across its observable Compose state and its stored slider
 * preference.
 */
package com.example.presentation.sensivity

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.core.settings.ExtraSettingsPreferences

internal class ExtraSliderCallback(
    private val extraSliderValues: SnapshotStateMap<String, Float>,
    private val name: String,
    private val extraPrefs: ExtraSettingsPreferences
) : (Float) -> Unit {
    override fun invoke(newVal: Float) {
        // Writes the snapshot map first, so the UI sees the new value before the preference is
        // stored.
        extraSliderValues[name] = newVal
        extraPrefs.setSlider(name, newVal)
    }
}
