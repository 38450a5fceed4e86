/*
 * Launches Android system settings screens, other apps and view links from a given Context, and
 * reads device, display and memory facts. Every settings opener builds an Intent and passes it to
 * launchIntentSafely, which adds FLAG_ACTIVITY_NEW_TASK, starts the intent and turns any failure
 * into a toast and a false result. Some openers first check canResolveIntent and switch to a
 * fallback screen when nothing resolves. The display getters feed calculateOptimalSensitivity,
 * which maps density, refresh rate and width through fixed thresholds into an
 * AutoSensitivityProfile. The object holds no state, so its methods may be called in any order.
 */
package com.example.core.settings

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.widget.Toast

object AndroidSettingsManager {

    /**
     * Safely resolves whether an Intent has an activity that can handle it.
     */
    fun canResolveIntent(context: Context, intent: Intent): Boolean {
        // resolveActivity returns the component that would handle the intent, or null when none
        // matches. The result is true only if some activity can take the intent, and nothing is
        // started here.
        return intent.resolveActivity(context.packageManager) != null
    }

    /**
     * Helper to safely start an intent, or show a toast fallback if it fails to start.
     */
    fun launchIntentSafely(context: Context, intent: Intent, failureMessage: String): Boolean {
        return try {
            // NEW_TASK lets startActivity work from a non-Activity context such as the application
            // context. The flag is added to the caller's own Intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Opens System Display Settings.
     */
    fun openDisplaySettings(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_DISPLAY_SETTINGS)
        return launchIntentSafely(context, intent, "Unable to open Display Settings on this device")
    }

    /**
     * Opens System Accessibility Settings.
     */
    fun openAccessibilitySettings(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        return launchIntentSafely(context, intent, "Unable to open Accessibility Settings on this device")
    }

    /**
     * Opens System Text-To-Speech (TTS) settings.
     */
    fun openTextToSpeechSettings(context: Context): Boolean {
        // This action is given as a raw string rather than a Settings constant, so it is checked
        // with canResolveIntent first. When nothing resolves, the accessibility screen is used
        // instead.
        val ttsIntent = Intent("com.android.settings.TTS_SETTINGS")
        return if (canResolveIntent(context, ttsIntent)) {
            launchIntentSafely(context, ttsIntent, "Unable to open TTS Settings")
        } else {
            // Fallback to accessibility settings
            val accessibilityIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            launchIntentSafely(context, accessibilityIntent, "Unable to open Settings")
        }
    }

    /**
     * Opens System Developer Options settings.
     */
    fun openDeveloperSettings(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
        // The toast text attributes any failure to start this screen to developer options being
        // disabled.
        return launchIntentSafely(
            context,
            intent,
            "Developer Options is not enabled or unavailable. Please enable Developer Options in Android Settings."
        )
    }

    /**
     * Opens System Pointer Speed / Input Method settings.
     */
    fun openPointerSpeedSettings(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
        // When no input-method screen resolves, the main Settings page is opened instead.
        return if (canResolveIntent(context, intent)) {
            launchIntentSafely(context, intent, "Unable to open Input Settings")
        } else {
            val generalIntent = Intent(Settings.ACTION_SETTINGS)
            launchIntentSafely(context, generalIntent, "Unable to open Settings")
        }
    }

    /**
     * Opens general Android Settings main page.
     */
    fun openGeneralSettings(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_SETTINGS)
        return launchIntentSafely(context, intent, "Unable to open Settings")
    }

    /**
     * Opens Battery optimization settings, falling back to general Settings.
     */
    fun openBatteryOptimization(context: Context): Boolean {
        // The outer try catches failures raised before launchIntentSafely runs, such as while
        // building or resolving the intent, and then tries the main Settings page.
        // launchIntentSafely handles its own start failures.
        return try {
            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            if (canResolveIntent(context, intent)) {
                launchIntentSafely(context, intent, "Battery optimization settings unavailable")
            } else {
                val fallback = Intent(Settings.ACTION_SETTINGS)
                launchIntentSafely(context, fallback, "Unable to open Settings")
            }
        } catch (e: Exception) {
            val fallback = Intent(Settings.ACTION_SETTINGS)
            launchIntentSafely(context, fallback, "Unable to open Settings")
        }
    }

    /**
     * Triggers device Vibrator for haptic calibration check.
     */
    fun triggerHapticCalibration(context: Context) {
        // Every failure, including a missing vibrator service, is swallowed, so callers get no
        // signal of whether anything vibrated.
        try {
            // API 31 and later reach the vibrator through VibratorManager. Older versions use the
            // Vibrator service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                val vibrator = vibratorManager?.defaultVibrator
                if (vibrator != null) {
                    // Timings alternate off and on, starting with off: 0 ms wait, 35 ms buzz, 40
                    // ms pause, then 45 ms buzz. That gives two pulses lasting 120 ms in total,
                    // and repeat index -1 plays the pattern once.
                    val effect = VibrationEffect.createWaveform(
                        longArrayOf(0, 35, 40, 45),
                        -1 // No repeat
                    )
                    vibrator.vibrate(effect)
                }
            } else {
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                // API 26 to 30 play a single 45 ms pulse at the default amplitude. Below 26, the
                // deprecated millisecond overload does the same without an effect object.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(
                        VibrationEffect.createOneShot(
                            45,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    @Suppress("DEPRECATION")
                    vibrator?.vibrate(45)
                }
            }
        } catch (e: Exception) {
            // Ignore silently
        }
    }

    /**
     * Runs the garbage collector and returns a free/total RAM status.
     */
    fun trimSystemMemory(context: Context): String {
        return try {
            // Trigger runtime garbage collector
            System.gc()

            // If the service is missing, getMemoryInfo is skipped and the fresh MemoryInfo keeps
            // its zero fields, giving "0MB free of 0MB RAM".
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(memoryInfo)

            // Integer division by 1048576 (1024 × 1024) truncates to whole mebibytes; for example,
            // 3221225472 bytes gives 3072.
            val availableMB = memoryInfo.availMem / 1048576L
            val totalMB = memoryInfo.totalMem / 1048576L

            "${availableMB}MB free of ${totalMB}MB RAM"
        } catch (e: Exception) {
            "Memory optimized"
        }
    }

    // --- Auto Tune Utility Methods ---

    /**
     * Gets screen DPI density.
     */
    fun getCurrentDpi(context: Context): Int {
        val metrics = context.resources.displayMetrics
        // densityDpi is the density value of the resources' display metrics, such as 420 or 480.
        // calculateOptimalSensitivity compares this number against its thresholds.
        return metrics.densityDpi
    }

    /**
     * Gets Refresh Rate (typically 60Hz, 90Hz, 120Hz).
     */
    fun getCurrentRefreshRate(context: Context): Float {
        // API 30 and later read the context's display, which can throw when the context has no
        // display; both a throw and a null display yield 60 Hz. Older versions use WindowManager's
        // deprecated default display, which also falls back to 60.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                context.display?.refreshRate ?: 60.0f
            } catch (e: Exception) {
                60.0f
            }
        } else {
            @Suppress("DEPRECATION")
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? android.view.WindowManager
            @Suppress("DEPRECATION")
            windowManager?.defaultDisplay?.refreshRate ?: 60.0f
        }
    }

    /**
     * Gets display width and height in pixels.
     */
    fun getDisplayDimensions(context: Context): Pair<Int, Int> {
        // Width comes first in the pair, and calculateOptimalSensitivity reads only the width.
        val metrics = context.resources.displayMetrics
        return Pair(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Finds the first installed Free Fire / Free Fire Max / PUBG Mobile / BGMI game package.
     */
    fun getInstalledGame(context: Context): Pair<String, String>? {
        val packageManager = context.packageManager
        // List order sets priority: the first installed package wins, even if later ones are also
        // installed.
        val gamesList = listOf(
            "com.dts.freefireth" to "Free Fire",
            "com.dts.freefiremax" to "Free Fire MAX",
            "com.tencent.ig" to "PUBG Mobile",
            "com.pubg.imobile" to "BGMI"
        )

        for ((pkg, name) in gamesList) {
            try {
                // getPackageInfo throws when the package is not installed, so reaching the return
                // means the package is present.
                packageManager.getPackageInfo(pkg, 0)
                return Pair(pkg, name)
            } catch (e: Exception) {
                // Ignore if not installed
            }
        }
        // null means none of the listed packages is installed.
        return null
    }

    /**
     * Opens the installed game directly.
     */
    fun launchGame(context: Context, packageName: String): Boolean {
        return try {
            // getLaunchIntentForPackage returns null for a package that is missing or has no
            // launcher activity, and that case takes the toast branch.
            val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                true
            } else {
                Toast.makeText(context, "Cannot launch game app", Toast.LENGTH_SHORT).show()
                false
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Error launching game: ${e.message}", Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Opens external social/chat links (Telegram, WhatsApp)
     */
    fun openTelegram(context: Context, url: String) {
        try {
            val cleanUrl = if (url.startsWith("http")) url else "https://$url"
            val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(cleanUrl))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Could not open Telegram link: $url", Toast.LENGTH_SHORT).show()
        }
    }

    fun openWhatsApp(context: Context, urlOrPhone: String) {
        try {
            val url = if (urlOrPhone.startsWith("http")) {
                urlOrPhone
            } else {
                // Plus signs, spaces and hyphens are stripped, so "+12 345-678" becomes "12345678"
                // before being appended to the fixed wa.me prefix. Other characters pass through
                // as they are.
                val cleanNumber = urlOrPhone.replace("+", "").replace(" ", "").replace("-", "")
                "https://wa.me/$cleanNumber"
            }
            val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Could not open WhatsApp link", Toast.LENGTH_SHORT).show()
        }
    }

    // --- Device Specification Getters ---

    fun getDeviceBrand(): String {
        // A blank manufacturer falls back to "Android". Only the first character is title-cased,
        // so "acme" becomes "Acme".
        val brand = android.os.Build.MANUFACTURER.takeIf { it.isNotBlank() } ?: "Android"
        return brand.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    }

    fun getDeviceModel(): String {
        val model = android.os.Build.MODEL
        val brand = getDeviceBrand()
        // Avoids repeating the brand: with brand "Acme", the model "ACME X1" is returned as is,
        // while "X1" becomes "Acme X1".
        return if (model.startsWith(brand, ignoreCase = true)) {
            model
        } else {
            "$brand $model"
        }
    }

    fun getDeviceHardware(): String {
        return android.os.Build.HARDWARE
    }

    fun getAndroidVersion(): String {
        return "Android ${android.os.Build.VERSION.RELEASE} (API ${android.os.Build.VERSION.SDK_INT})"
    }

    fun getCpuCores(): Int {
        // Reports the number of processors the runtime currently makes available.
        return Runtime.getRuntime().availableProcessors()
    }

    // --- Write Settings Permission helpers ---

    fun canWriteSystemSettings(context: Context): Boolean {
        // Reports whether this app currently holds permission to modify system settings.
        // openWriteSettingsPermission opens the screen where the user grants it.
        return Settings.System.canWrite(context)
    }

    fun openWriteSettingsPermission(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
            // The package URI points the screen at this app's own entry rather than at the full
            // app list.
            data = android.net.Uri.parse("package:${context.packageName}")
        }
        return launchIntentSafely(
            context,
            intent,
            "Please enable Write System Settings permission in Settings"
        )
    }

    // --- Advanced Optimal Settings Calculator ---

    fun calculateOptimalSensitivity(context: Context): AutoSensitivityProfile {
        // Display facts are read once at the start. For example, 90 Hz, 420 dpi and width 1080
        // give general 99, 2x 94, 4x 88, red dot 96, sniper 56, fire button 48 and recommended DPI
        // 480.
        val dpi = getCurrentDpi(context)
        val refreshRate = getCurrentRefreshRate(context)
        val (widthPx, _) = getDisplayDimensions(context)

        // Refresh-rate driven values
        val generalVal = when {
            // Thresholds are checked from highest down, so 144 Hz takes the 120 branch and the 60
            // Hz fallback lands in else.
            refreshRate >= 120.0f -> 98
            refreshRate >= 90.0f -> 99
            else -> 100
        }
        val val2x = if (refreshRate >= 120.0f) 92 else 94
        val val4x = if (refreshRate >= 120.0f) 85 else 88

        // DPI driven values
        val redDotVal = when {
            dpi >= 440 -> 95
            dpi >= 400 -> 96
            else -> 98
        }
        // Unlike red dot, sniper uses a single 420 cutoff, so 410 dpi gives red dot 96 but sniper
        // 60.
        val valSniper = if (dpi >= 420) 56 else 60

        // Free look is a fixed value that depends on no reading.
        val baseFreeLook = 72

        // Screen-width adaptability
        val fireSizeVal = if (widthPx >= 1080) 48 else 50

        return AutoSensitivityProfile(
            general = generalVal,
            redDot = redDotVal,
            scope2x = val2x,
            scope4x = val4x,
            sniper = valSniper,
            freeLook = baseFreeLook,
            fireButtonSize = fireSizeVal,
            recommendedDpi = when {
                // The ranges are contiguous from 360 upward, and any dpi below 360 falls to else
                // and gets 420.
                dpi in 360..411 -> 440
                dpi in 412..450 -> 480
                dpi > 450 -> 510
                else -> 420
            },
            pointerSpeedLabel = "Maximum (Notch 9)",
            touchResponseLabel = "Short (0.1s Fast)",
            animationScaleLabel = "0.5x Window & Transition"
        )
    }
}
