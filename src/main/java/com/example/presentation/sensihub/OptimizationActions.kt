package com.example.presentation.sensihub

import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.example.core.system.AppLogger
import com.example.core.system.ShizukuManager
import com.example.core.system.ShizukuStatus
import kotlinx.coroutines.delay

/**
 * Optimization applies that go beyond the per-key toggles:
 *  - the multi-key touch profile (Default / Fast / Balanced)
 *  - the system animation scale presets
 *  - the performance-mode action (every claim verifies what the device
 *    actually did before it is reported)
 *
 * Secure-setting writes go through [ShizukuManager.putVerified], the same
 * verified path as the toggles.
 */
object OptimizationActions {

    data class ModeResult(val ok: Boolean, val lines: List<String>)

    /**
     * Per-profile touch timing presets.
     * FAST uses shorter timeouts, BALANCED longer ones.
     * Actual device response is verified by [applyTouchProfile] via read-back.
     */
    val touchPresets = linkedMapOf(
        "FAST" to (300 to 250),  // longPress, multiTap (ms)
        "BALANCED" to (400 to 300),
    )

    /** Apply a touch latency profile via one verified write per key. */
    suspend fun applyTouchProfile(profile: String): List<ShizukuManager.ApplyResult> {
        /**
         * DEFAULT resets both keys instead of writing a preset; VERIFIED here only mirrors
         * resetSetting's boolean, with "default" as the reported value.
         */
        if (profile == "DEFAULT") {
            val resetLong = ShizukuManager.resetSetting("secure", "long_press_timeout")
            val resetMp = ShizukuManager.resetSetting("secure", "multi_press_timeout")
            return listOf(
                ShizukuManager.ApplyResult(key = "long_press_timeout", state = if (resetLong) ShizukuManager.ApplyState.VERIFIED else ShizukuManager.ApplyState.FAILED, before = "", after = "default", message = if (resetLong) "Reset to system default" else "Reset failed"),
                ShizukuManager.ApplyResult(key = "multi_press_timeout", state = if (resetMp) ShizukuManager.ApplyState.VERIFIED else ShizukuManager.ApplyState.FAILED, before = "", after = "default", message = if (resetMp) "Reset to system default" else "Reset failed"),
            )
        }
        /**
         * An unknown profile makes no writes and logs nothing; callers get an empty list.
         */
        val target = touchPresets[profile] ?: return emptyList()
        val (longPressTimeout, multiPressTimeout) = target
        val results = listOf(
            ShizukuManager.putVerified("secure", "long_press_timeout", longPressTimeout.toString()),
            ShizukuManager.putVerified("secure", "multi_press_timeout", multiPressTimeout.toString()),
        )
        AppLogger.i("TOUCH", "Touch profile $profile applied", results.joinToString("\n") { "${it.key}: ${it.state} ${it.message}" })
        return results
    }

    /**
     * Apply animation scale values. Each key is independently verified.
     * Returns the three verified per-key results.
     */
    suspend fun applyAnimationScale(scale: String): List<ShizukuManager.ApplyResult> {
        // The same value goes to all three scale keys; each can pass or fail on its own.
        return listOf(
            ShizukuManager.putVerified("global", "window_animation_scale", scale),
            ShizukuManager.putVerified("global", "transition_animation_scale", scale),
            ShizukuManager.putVerified("global", "animator_duration_scale", scale),
        )
    }

    /**
     * Performance mode — Battery Saver is a verified toggle; Game Mode changes
     * are checked against the command's output before they are reported.
     */
    suspend fun applyPerformanceMode(context: Context, mode: String): ModeResult {
        val out = mutableListOf<String>()
        // Checked first so that nothing is written without a connected Shizuku.
        if (ShizukuManager.refresh() != ShizukuStatus.CONNECTED) {
            return ModeResult(false, listOf("Shizuku permission required."))
        }

        // 1) Battery Saver — real toggle, verified by read-back (global low_power)
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Every mode other than BATTERY turns Battery Saver off.
        val wantSaver = mode == "BATTERY"
        val saverWrite = ShizukuManager.exec("settings put global low_power ${if (wantSaver) 1 else 0}")
        // Waits 900 ms before reading isPowerSaveMode so the read-back can reflect the write
        // rather than the previous state.
        delay(900)
        val saverNow = pm.isPowerSaveMode
        out += if (saverWrite.isSuccess && saverNow == wantSaver)
            "\u2713 Battery Saver: ${if (saverNow) "ON" else "OFF"} (verified)"
        else "\u2717 Battery Saver change not supported on this device (now ${if (saverNow) "ON" else "OFF"})"

        // 2) Game Mode API — only available on Android 12+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            out += "\u2022 Android Game Mode API needs Android 12+ \u2014 Not supported on this device"
        } else {
            // Any mode other than PERFORMANCE or BATTERY maps to "standard".
            val gmMode = when (mode) {
                "PERFORMANCE" -> "performance"
                "BATTERY" -> "battery"
                else -> "standard"
            }
            val packages = ShizukuManager.supportedGamePackages
            for (pkg in packages) {
                // Only attempt if the package is actually installed
                val installed = runCatching {
                    // getPackageInfo throws for a missing package, which runCatching turns into
                    // false.
                    context.packageManager.getPackageInfo(pkg, 0); true
                }.getOrDefault(false)
                if (!installed) continue
                val r = ShizukuManager.exec("cmd game mode $gmMode $pkg")
                val appName = if (pkg.endsWith("max")) "Free Fire MAX" else "Free Fire"
                // Any "not" in output or error, ignoring case, counts as failure, even if the
                // command exits successfully.
                out += if (r.isSuccess && !r.output.contains("not", true) && !r.error.contains("not", true))
                    "\u2713 $appName Game Mode \u2192 $gmMode"
                else
                    "\u2717 $appName: Game Mode \"$gmMode\" not supported (${(r.error.ifBlank { r.output }).take(80)})"
            }
        }
        AppLogger.i("PERFORMANCE", "Performance mode $mode", out.joinToString("\n"))
        // ok is true when at least one line is a check mark, so a verified Battery Saver change
        // alone reports success even if every Game Mode change failed.
        return ModeResult(out.any { it.startsWith("\u2713") }, out)
    }
}
