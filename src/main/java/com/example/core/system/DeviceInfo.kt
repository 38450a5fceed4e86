/*
 * Reads device facts from Android APIs and packs them into plain result objects. spec uses only
 * static Build and runtime values, storage reads the data partition, and ram, battery and display
 * query the system through a Context. Each call takes a fresh reading and keeps no state between
 * calls. Memory and storage sizes are converted to binary gigabytes and rounded to one decimal by
 * the private helper at the end.
 */
package com.example.core.system

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.roundToInt

/** Collects device specifications: build info, memory, storage, battery and display. */
object DeviceInfo {

    fun spec(): DeviceSpec {
        // Only the first character is uppercased; the rest of brand and manufacturer keep their
        // original case.
        val brand = Build.BRAND.replaceFirstChar { it.uppercase() }
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
        val device = Build.DEVICE
        val androidVersion = Build.VERSION.RELEASE
        val apiLevel = Build.VERSION.SDK_INT
        val securityPatch = Build.VERSION.SECURITY_PATCH
        // The JVM os.version property supplies the kernel release; the fallback applies only when
        // that property is absent.
        val kernel = System.getProperty("os.version") ?: "Linux"
        // Only the most preferred ABI is kept; an empty array yields unknown.
        val abi = Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"
        val cores = Runtime.getRuntime().availableProcessors()
        val chipset = Build.HARDWARE
        return DeviceSpec(
            brand, model, manufacturer, device, androidVersion, apiLevel, securityPatch,
            kernel, abi, cores, chipset
        )
    }

    fun ram(context: Context): RamInfo {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // Divisor from bytes to binary gigabytes, so 8,589,934,592 bytes becomes 8.0.
        val gb = 1024.0 * 1024.0 * 1024.0
        val total = mi.totalMem / gb
        val avail = mi.availMem / gb
        val used = total - avail
        // usedPercent uses the unrounded values: 7.84 total and 3.92 available gives 50. The total
        // check avoids dividing by zero, and coerceIn keeps the result within 0 to 100.
        return RamInfo(
            totalGb = total.roundToOneDecimal(),
            availableGb = avail.roundToOneDecimal(),
            usedGb = used.roundToOneDecimal(),
            usedPercent = if (total > 0) ((used / total) * 100).roundToInt().coerceIn(0, 100) else 0
        )
    }

    /**
     * Any exception thrown while reading the file system is swallowed, and all four values are
     * reported as zero instead.
     */
    fun storage(): StorageInfo = try {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val gb = 1024.0 * 1024.0 * 1024.0
        val total = stat.blockCountLong * stat.blockSizeLong / gb
        // availableBlocks counts only blocks usable by apps, so free space can be lower than the
        // partition's raw free space.
        val free = stat.availableBlocksLong * stat.blockSizeLong / gb
        StorageInfo(
            totalGb = total.roundToOneDecimal(),
            freeGb = free.roundToOneDecimal(),
            usedGb = (total - free).roundToOneDecimal(),
            usedPercent = if (total > 0) (((total - free) / total) * 100).roundToInt() else 0
        )
    } catch (e: Exception) {
        StorageInfo(0.0, 0.0, 0.0, 0)
    }

    fun battery(context: Context): BatteryInfo {
        // A null receiver with the sticky battery action returns the last broadcast without
        // subscribing; if it is null, every field below takes its default.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val tempTenths = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
        val healthInt = intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)
        // A missing intent or any health code not listed, such as unknown or unspecified failure,
        // maps to Normal.
        val health = when (healthInt) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "Good"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Overheat"
            BatteryManager.BATTERY_HEALTH_DEAD -> "Dead"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over Voltage"
            BatteryManager.BATTERY_HEALTH_COLD -> "Cold"
            else -> "Normal"
        }
        // Integer division: level 45 on scale 50 gives 90; a negative level or non-positive scale
        // gives 0. A full battery counts as charging, and temperature arrives in tenths, so 312
        // becomes 31.2.
        return BatteryInfo(
            levelPercent = if (level >= 0 && scale > 0) (level * 100 / scale) else 0,
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL,
            temperatureC = tempTenths / 10f,
            voltageMv = intent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0,
            health = health,
            technology = intent?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "Li-ion"
        )
    }

    fun display(context: Context): DisplayInfo {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION") val display = wm.defaultDisplay
        val dm = context.resources.displayMetrics
        val width: Int
        val height: Int
        // From API 30 the maximum window bounds give the full display size; older versions read
        // the real metrics, which include system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = wm.maximumWindowMetrics.bounds
            width = bounds.width()
            height = bounds.height()
        } else {
            val real = DisplayMetrics()
            @Suppress("DEPRECATION") display.getRealMetrics(real)
            width = real.widthPixels
            height = real.heightPixels
        }
        // Rates are rounded to whole hertz, deduplicated and sorted ascending, so modes at 59.94
        // and 60 both become 60; an empty list falls back to 60.
        val rates = display.supportedModes.map { it.refreshRate.roundToInt().toFloat() }.distinct().sorted()
        return DisplayInfo(
            width = width,
            height = height,
            densityDpi = dm.densityDpi,
            refreshRate = display.refreshRate,
            supportedRates = rates.ifEmpty { listOf(60f) }
        )
    }

    /**
     * Rounds via roundToInt, with halves going up: 7.46 becomes 74.6, then 75, then 7.5.
     */
    private fun Double.roundToOneDecimal(): Double = ((this * 10).roundToInt()) / 10.0
}
