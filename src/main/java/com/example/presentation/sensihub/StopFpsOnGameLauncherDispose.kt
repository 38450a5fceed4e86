package com.example.presentation.sensihub

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Stops FPS sampling when the game launcher's effect leaves composition. */
internal fun DisposableEffectScope.stopFpsOnGameLauncherDispose(): DisposableEffectResult =
    onDispose { com.example.core.system.PerformanceMonitor.stopFps() }
