package com.example.presentation.sensihub

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Stops FPS sampling when the monitor tool's effect leaves composition. */
internal fun DisposableEffectScope.stopFpsOnMonitorDispose(): DisposableEffectResult =
        onDispose { com.example.core.system.PerformanceMonitor.stopFps() }
