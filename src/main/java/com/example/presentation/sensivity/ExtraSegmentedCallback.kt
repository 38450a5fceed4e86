/*
 * Keeps one named segmented setting in step across its observable Compose state and its stored
 * preference level.
 */
package com.example.presentation.sensivity

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.core.settings.ExtraSettingsPreferences

internal class ExtraSegmentedCallback(
    private val extraSegmentedValues: SnapshotStateMap<String, String>,
    private val name: String,
    private val extraPrefs: ExtraSettingsPreferences
) : (String) -> Unit {
    override fun invoke(newVal: String) {
        // Writes the snapshot map first, so the UI sees the new value before the preference is
        // stored.
        extraSegmentedValues[name] = newVal
        extraPrefs.setLevel(name, newVal)
    }
}
