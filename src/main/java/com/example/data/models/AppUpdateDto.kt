package com.example.data.models

import androidx.annotation.Keep

/**
 * The app-update notice in the public settings. A default instance asks for no update.
 */
@Keep
data class AppUpdateDto(
    val enabled: Boolean = false,
    val latestVersion: String = "",
    val downloadUrl: String = ""
)
