/*
 * Builds a new dynamic setting from the dialog's text fields, saves it through the repository,
 * then clears the fields and closes the dialog.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.models.DynamicSettingDto
import com.example.data.repositories.SensivityRepository

internal suspend fun addAdminSetting(sensivityRepo: SensivityRepository, context: Context, settingName: MutableState<String>, settingDesc: MutableState<String>, defaultValue: MutableState<String>, settings: State<List<DynamicSettingDto>>, showDialog: MutableState<Boolean>) {
    // The id is derived from the raw name, so "Max Speed" becomes "max_speed".
    val key = settingName.value.lowercase().replace(" ", "_")
    val name = settingName.value.trim()
    val description = settingDesc.value.trim()
    val defaultValueStr = defaultValue.value.trim()
    // Appends after the existing settings, so three existing settings give sortOrder 4.
    val order = settings.value.size + 1

    val setting = DynamicSettingDto(
        name = name,
        description = description,
        defaultValue = defaultValueStr,
        sortOrder = order,
        settingId = key
    )
    sensivityRepo.saveDynamicSetting(setting)
    Toast.makeText(context, "Setting added!", Toast.LENGTH_SHORT).show()
    // These resets run only after the save returns, so if it throws, the inputs stay filled and
    // the dialog stays open.
    settingName.value = ""
    settingDesc.value = ""
    defaultValue.value = ""
    showDialog.value = false
}
