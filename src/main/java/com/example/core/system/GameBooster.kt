/*
 * Frees memory and cache in one suspend pass on the IO dispatcher and reports the gain. boost
 * samples available RAM, clears cache directories, kills background processes and may run Shizuku
 * shell commands. It then waits, samples RAM again, and returns and logs a BoostResult.
 */
package com.example.core.system

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Quick boost: kills background apps, frees cache, reports RAM gain. */
object GameBooster {

    /**
     * Integer division truncates: 1,610,612,736 available bytes gives 1536 MB.
     */
    private fun availMb(ctx: Context): Long {
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        return mi.availMem / (1024 * 1024)
    }

    /**
     * Recursively deletes the contents of dir and returns the bytes of files actually deleted;
     * null or missing dirs give 0.
     */
    private fun clearDir(dir: File?): Long {
        if (dir == null || !dir.exists()) return 0
        var freed = 0L
        dir.listFiles()?.forEach {
            // Children are emptied first because File.delete fails on a non-empty directory;
            // directory entries add no bytes.
            if (it.isDirectory) { freed += clearDir(it); it.delete() }
            else { val l = it.length(); if (it.delete()) freed += l }
        }
        return freed
    }

    suspend fun boost(context: Context, useShizuku: Boolean = true): BoostResult = withContext(Dispatchers.IO) {
        AppLogger.i("BOOST", "Game boost started")
        val before = availMb(context)
        var cacheRemoved = 0L

        // 1. Clear app-accessible cache
        cacheRemoved += clearDir(context.cacheDir)
        cacheRemoved += clearDir(context.externalCacheDir)

        // 2. Kill background processes of other apps
        var killed = 0
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            // launchable packages, found through PackageManager
            val pkgs = run {
                val pm = context.packageManager
                val intent = Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                // Several launcher activities can share one package, so distinct gives one kill
                // call per package.
                pm.queryIntentActivities(intent, 0).map { it.activityInfo.packageName }.distinct()
            }
            pkgs.filter { it != context.packageName && !it.contains("launcher") && !it.contains("systemui") }
                .forEach {
                    try {
                        // killed counts calls that did not throw, not confirmed kills; one failing
                        // package does not stop the rest.
                        am.killBackgroundProcesses(it); killed++
                    } catch (_: Exception) {}
                }
        } catch (_: Exception) {}

        System.gc()

        // 3. System-level trim caches via Shizuku (package manager)
        var shizukuDid = false
        // Runs only when useShizuku is true and the status is CONNECTED; either command succeeding
        // sets shizukuDid.
        if (useShizuku && ShizukuManager.status.value == ShizukuStatus.CONNECTED) {
            val r1 = ShizukuManager.exec("pm trim-caches 4G")
            val r2 = ShizukuManager.exec("am kill-all")
            shizukuDid = r1.isSuccess || r2.isSuccess
        }

        // small delay so the freed memory reflects in MemoryInfo
        delay(900)
        val after = availMb(context)
        // A drop in free memory reports 0: before 1500, after 1450 gives 0.
        val freed = (after - before).coerceAtLeast(0)

        // Cache bytes become whole MB, so 900 KB deleted reports 0.
        val result = BoostResult(killed, freed, before, after,
            cacheRemoved / (1024 * 1024), shizukuDid)
        AppLogger.ok(
            "BOOST",
            "Boost done: ${freed}MB RAM freed, $killed apps cleaned",
            "Before ${before}MB → After ${after}MB free • Cache ${result.cacheMb}MB • Shizuku: ${if (shizukuDid) "yes" else "no"}"
        )
        result
    }
}
