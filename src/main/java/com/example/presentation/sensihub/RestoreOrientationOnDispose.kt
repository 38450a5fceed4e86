package com.example.presentation.sensihub

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Restores the previous orientation on dispose, or unspecified when none was recorded. */
internal fun DisposableEffectScope.restoreOrientationOnDispose(
    activity: Activity?,
    old: Int?,
): DisposableEffectResult =
        onDispose { activity?.requestedOrientation = old ?: android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
