package com.example.presentation.sensihub

import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap

/**
 * SensiHub Game Launcher — real app icon, rendered to an ImageBitmap. Returns null when the
 * package has no resolvable icon.
 */
     internal suspend fun loadAppIcon(
 context: android.content.Context,
 pkg: String,
 ): androidx.compose.ui.graphics.ImageBitmap? = try {
     // Unknown packages or rendering failures return null. Icons are scaled to a fixed 192x192
     // pixels.
     context.packageManager.getApplicationIcon(pkg).toBitmap(192, 192).asImageBitmap()
 } catch (e: Throwable) {
     null
 }
