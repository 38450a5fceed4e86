package com.example.core.system

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import rikka.shizuku.Shizuku

/**
 * Shizuku integration (non-root path).
 *
 *  - [Shizuku.pingBinder] / [Shizuku.addBinderReceivedListenerSticky] detect a
 *    running service.
 *  - [Shizuku.isPreV11] rejects services older than API v11.
 *  - [Shizuku.checkSelfPermission] / [Shizuku.requestPermission] (+
 *    [Shizuku.shouldShowRequestPermissionRationale]) handle the runtime permission.
 *  - Connection state is exposed through [status] (a [StateFlow]).
 *
 * Every settings write is **verified** with `settings get`, so unsupported keys are
 * reported instead of being treated as applied.
 */
object ShizukuManager {

    // ── Connection state ──────────────────────────────────────────────────────

    private val _status = MutableStateFlow(ShizukuStatus.NOT_RUNNING)
    val status: StateFlow<ShizukuStatus> = _status.asStateFlow()

    /**
     * Each call queries Shizuku and updates status as a side effect.
     */
    fun isConnected(): Boolean = refresh() == ShizukuStatus.CONNECTED

    private const val TAG = "SHIZUKU"
    const val SHIZUKU_PACKAGE = "moe.shizuku.privileged.api"
    private const val REQUEST_CODE = 7001

    private var appContext: android.content.Context? = null
    /**
     * This is set only after all three registrations succeed. If one throws, the next init tries
     * them again.
     */
    private var listenersAttached = false

    /**
     * The sticky variant also fires at once if the binder is already present.
     */
    private val binderReceived = Shizuku.OnBinderReceivedListener {
        refresh()
    }

    private val binderDead = Shizuku.OnBinderDeadListener {
        val ctx = appContext
        // Without a context, installation cannot be checked, so NOT_RUNNING is assumed.
        _status.value = if (ctx == null || isInstalled(ctx)) ShizukuStatus.NOT_RUNNING
                        else ShizukuStatus.NOT_INSTALLED
        AppLogger.w(TAG, "Shizuku service stopped (binder dead)")
    }

    private val permissionResult =
        Shizuku.OnRequestPermissionResultListener { requestCode, grantResult ->
            if (requestCode == REQUEST_CODE) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.ok(TAG, "Shizuku permission granted")
                } else {
                    AppLogger.w(TAG, "Shizuku permission denied by user")
                }
                refresh()
            }
        }

    /** Registers the Shizuku listeners once, then refreshes the status. */
    fun init(context: android.content.Context) {
        // The application context is stored so this object never holds an Activity.
        appContext = context.applicationContext
        if (!listenersAttached) {
            runCatching {
                Shizuku.addBinderReceivedListenerSticky(binderReceived)
                Shizuku.addBinderDeadListener(binderDead)
                Shizuku.addRequestPermissionResultListener(permissionResult)
                listenersAttached = true
            }
        }
        refresh()
    }

    /** Re-checks Shizuku and publishes the current [ShizukuStatus]. */
    fun refresh(): ShizukuStatus {
        val ctx = appContext
        // Any exception from the Shizuku calls is published as NOT_RUNNING.
        val next = runCatching {
            when {
                // NOT_INSTALLED needs both a missing package and a silent binder. A binder that
                // answers continues to the later checks. With no context the package check is
                // skipped.
                ctx != null && !isInstalled(ctx) && !Shizuku.pingBinder() ->
                    ShizukuStatus.NOT_INSTALLED
                !Shizuku.pingBinder() -> ShizukuStatus.NOT_RUNNING
                // UNSUPPORTED takes precedence over the permission result, so checkSelfPermission
                // is only reached on v11+.
                Shizuku.isPreV11() -> ShizukuStatus.UNSUPPORTED
                Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED ->
                    ShizukuStatus.CONNECTED
                else -> ShizukuStatus.PERMISSION_REQUIRED
            }
        }.getOrDefault(ShizukuStatus.NOT_RUNNING)
        _status.value = next
        return next
    }

    fun isInstalled(context: android.content.Context): Boolean =
        try {
            context.packageManager.getPackageInfo(SHIZUKU_PACKAGE, 0)
            true
        } catch (_: Exception) {
            false
        }

    /**
     * Requests the Shizuku permission after checking that the service is running
     * and recent enough.
     */
    fun requestPermission() {
        runCatching {
            if (!Shizuku.pingBinder()) {
                AppLogger.w(TAG, "Permission request skipped — Shizuku is not running")
                refresh()
                return
            }
            if (Shizuku.isPreV11()) {
                AppLogger.e(TAG, "Shizuku version too old (pre v11). Please update Shizuku.")
                refresh()
                return
            }
            if (Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
                refresh()
                return
            }
            // The request is still sent after this warning.
            if (Shizuku.shouldShowRequestPermissionRationale()) {
                AppLogger.w(
                    TAG,
                    "Permission was denied with 'don't ask again'. Allow this app from the Shizuku app."
                )
            }
            AppLogger.i(TAG, "Requesting Shizuku permission…")
            Shizuku.requestPermission(REQUEST_CODE)
        }.onFailure { AppLogger.e(TAG, "Permission request failed", it.message ?: "") }
    }

    /** Launch the Shizuku manager app (or its store / download page if not installed). */
    fun openShizukuApp(context: android.content.Context) {
        // Fallback order is launch intent, then the store page, then the web download page.
        val intent = context.packageManager.getLaunchIntentForPackage(SHIZUKU_PACKAGE)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$SHIZUKU_PACKAGE"))
        // NEW_TASK is required because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try { context.startActivity(intent) } catch (_: Exception) {
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://shizuku.rikka.app/download/")
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (_: Exception) { /* nothing left to open */ }
        }
    }

    fun openWirelessDebugging(context: android.content.Context) {
        // Try each screen in turn until one opens.
        val intents = listOf(
            Intent("android.settings.WIRELESS_DEBUGGING_SETTINGS"),
            Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
        )
        // The first screen that starts wins. If every one throws, nothing opens.
        for (i in intents) {
            try {
                context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            } catch (_: Exception) { /* try next */ }
        }
    }

    // ── Security allowlist ─────────────────────────────────────────────────────

    /** Whitelist of command prefixes allowed via [exec]. */
    private val allowedPrefixes = listOf(
        // Display
        "wm size", "wm density",
        // Settings
        "settings put system", "settings get system",
        "settings put global", "settings get global", "settings delete global",
        "settings put secure", "settings get secure", "settings delete secure",
        "settings delete system",
        // Props / read-only system info
        "setprop debug.",
        "getprop",
        "dumpsys display", "dumpsys meminfo",
        "dumpsys battery", "dumpsys thermalservice",
        // Background / memory
        "am kill-all", "am force-stop",
        "cmd activity kill-all",
        "pm trim-caches",
        // Read-only diagnostics
        "cat /proc/stat",
        "cat /sys/class/thermal",
        // Game mode / power
        "cmd game",
        "cmd power",
        "dumpsys power",
        "device_config get",
        // Identity check
        "id"
    )

    val supportedGamePackages = setOf("com.dts.freefireth", "com.dts.freefiremax")

    fun isAllowed(cmd: String): Boolean {
        val c = cmd.trim()
        // Commands run through sh -c, so chaining, piping, backticks, $( and line breaks are
        // refused. Otherwise a permitted prefix such as "id" could carry a second command after
        // it.
        if (c.contains(";") || c.contains("&") || c.contains("|") ||
            c.contains("`") || c.contains("$(") || c.contains("\n") || c.contains("\r")
        ) return false
        return allowedPrefixes.any { c.startsWith(it) }
    }

    // ── Command execution ──────────────────────────────────────────────────────

    /** Execute a whitelisted shell command. Returns a [ShizukuCommandResult]. */
    suspend fun exec(rawCommand: String, log: Boolean = true): ShizukuCommandResult =
        execInternal(rawCommand, log, trusted = false)

    private suspend fun execInternal(
        rawCommand: String,
        log: Boolean,
        trusted: Boolean
    ): ShizukuCommandResult =
        withContext(Dispatchers.IO) {
            val cmd = rawCommand.trim()
            // The negative codes separate local outcomes from shell exit codes: -1 blocked, -2 not
            // connected, -3 thrown.
            val result = when {
                // When trusted is true the allowlist check is skipped entirely. clearGameCache
                // relies on this for du, ls, pm clear and rm, none of which are in
                // allowedPrefixes.
                !trusted && !isAllowed(cmd) -> ShizukuCommandResult(
                    cmd, -1, "", "Blocked: command is not in the security allowlist", false
                )
                // refresh() runs before every command, so status is re-published on each exec
                // call.
                refresh() != ShizukuStatus.CONNECTED -> ShizukuCommandResult(
                    cmd, -2, "", "Shizuku not connected (${_status.value})", false
                )
                else -> {
                    try {
                        // Shizuku.newProcess is invoked through reflection; output and
                        // error streams are then read in full.
                        val method = Shizuku::class.java.getDeclaredMethod(
                            "newProcess",
                            Array<String>::class.java,
                            Array<String>::class.java,
                            String::class.java
                        )
                        // This lets the reflective call go through even if newProcess is not
                        // public.
                        method.isAccessible = true
                        val process = method.invoke(
                            null, arrayOf("sh", "-c", cmd), null, null
                        ) as Process

                        val out = process.inputStream.bufferedReader().use { it.readText() }
                        val err = process.errorStream.bufferedReader().use { it.readText() }
                        // Both streams are read to EOF before waitFor, so the exit code belongs to
                        // a finished process.
                        val code = process.waitFor()
                        ShizukuCommandResult(cmd, code, out.trim(), err.trim(), code == 0)
                    } catch (t: Throwable) {
                        // Reflection wraps the callee's exception in an InvocationTargetException,
                        // so the cause's message is preferred.
                        val msg = t.cause?.message ?: t.message ?: "Execution error"
                        ShizukuCommandResult(cmd, -3, "", msg, false)
                    }
                }
            }
            if (log) {
                // Blank streams are dropped, so detail is empty when both are blank.
                val detail = listOf(result.output, result.error)
                    .filter { it.isNotBlank() }
                    .joinToString("\n")
                if (result.isSuccess)
                    AppLogger.ok(TAG, "$ ${result.command}", detail)
                else
                    AppLogger.e(TAG, "$ ${result.command} (exit ${result.exitCode})", detail)
            }
            result
        }

    // ── Verified settings helpers ──────────────────────────────────────────────

    /** Outcome of a Shizuku set action — includes before/after value verification. */
    data class ApplyResult(
        val key: String,
        val state: ApplyState,
        val before: String,
        val after: String,
        val message: String
    )

    enum class ApplyState {
        /** Value written AND re-read successfully. */
        VERIFIED,
        /** Device does not support this key (value did not change). */
        NOT_SUPPORTED,
        /** Command failed (permission / shell error). */
        FAILED,
        /** Shizuku is not connected, so nothing was attempted. */
        NO_SHIZUKU
    }

    /**
     * This takes the first whitespace-separated token. For example, "1234\t/sdcard/x" gives 1234.
     * Empty or non-numeric output gives 0.
     */
    private fun parseKb(out: String): Long = out.trim().split(Regex("\\s+")).firstOrNull()?.toLongOrNull() ?: 0L

    /**
     * Write an Android settings value, then read it back to confirm. Values that
     * do not stick are reported as [ApplyState.NOT_SUPPORTED].
     */
    suspend fun putVerified(namespace: String, key: String, value: String): ApplyResult {
        // This early return avoids three exec calls. Each exec still re-checks the connection.
        if (refresh() != ShizukuStatus.CONNECTED)
            return ApplyResult(key, ApplyState.NO_SHIZUKU, "", "", "Shizuku permission required.")

        val getCmd = "settings get $namespace $key"
        // Logging is off for reads. If the get fails, before is an empty string.
        val before = exec(getCmd, log = false).output.trim()

        val res = exec("settings put $namespace $key $value")
        if (!res.isSuccess) {
            val state = when {
                // The error text is matched case-insensitively. "not found" or "unknown" anywhere
                // counts as NOT_SUPPORTED; a denied permission or a lost connection is FAILED.
                // Since nothing was written, before is reported as both before and after.
                res.error.contains("not found", true) ||
                res.error.contains("unknown", true) -> ApplyState.NOT_SUPPORTED
                else -> ApplyState.FAILED
            }
            return ApplyResult(
                key, state, before, before,
                res.error.ifBlank { "Command failed (exit ${res.exitCode})" }
            )
        }

        val after = exec(getCmd, log = false).output.trim()
        // The numeric tolerance accepts formatting differences. For example, value "1.0" read back
        // as "1" gives |1 - 1.0| = 0 < 0.001, so it is VERIFIED.
        val ok = after == value ||
            (after.toDoubleOrNull() != null && value.toDoubleOrNull() != null &&
                kotlin.math.abs(after.toDouble() - value.toDouble()) < 0.001)

        return if (ok) {
            ApplyResult(key, ApplyState.VERIFIED, before, after, "Applied and verified ($key = $after)")
        } else {
            ApplyResult(
                key, ApplyState.NOT_SUPPORTED, before, after,
                "Your device does not support this setting ($key stays $after)."
            )
        }
    }

    /** Delete a setting; returns whether the command succeeded. */
    suspend fun resetSetting(namespace: String, key: String): Boolean =
        exec("settings delete $namespace $key").isSuccess

    // ── Game cache ────────────────────────────────────────────────────────────

    data class CacheCleanResult(
        val success: Boolean,
        val freedKb: Long,
        val method: String,
        val message: String
    )

    /**
     * Clear the cache of a supported game package. Tries `pm clear --cache-only`
     * first; if that fails, empties the external cache folder
     * `/sdcard/Android/data/<pkg>/cache`.
     */
    suspend fun clearGameCache(pkg: String): CacheCleanResult {
        /**
         * This set check is the only limit on pkg before it is put into sh -c commands that bypass
         * isAllowed.
         */
        if (pkg !in supportedGamePackages)
            return CacheCleanResult(false, 0, "", "Unsupported package")
        if (refresh() != ShizukuStatus.CONNECTED)
            return CacheCleanResult(false, 0, "", "Shizuku permission required.")

        val target = "/sdcard/Android/data/$pkg/cache"
        val beforeKb = parseKb(execInternal("du -sk $target", log = false, trusted = true).output)

        // First try: pm clear --cache-only.
        val pmRes = execInternal("pm clear --cache-only $pkg", log = true, trusted = true)
        /**
         * pm can exit 0 yet print an Error or Unknown message, so the output and error text are
         * checked as well.
         */
        if (pmRes.isSuccess && !pmRes.output.contains("Error", ignoreCase = true) &&
            !pmRes.error.contains("Unknown", ignoreCase = true) &&
            !pmRes.output.contains("Unknown", ignoreCase = true)) {
            val afterKb = parseKb(execInternal("du -sk $target", log = false, trusted = true).output)
            // The result is clamped at zero. With beforeKb 500 and afterKb 520, freed is 0. If du
            // fails afterwards, parseKb gives 0, so freed equals beforeKb.
            val freed = (beforeKb - afterKb).coerceAtLeast(0)
            AppLogger.ok("CACHE", "Cache cleared for $pkg (pm clear --cache-only)")
            return CacheCleanResult(
                true, freed,
                method = "pm clear --cache-only",
                message = "Cache cleanup completed."
            )
        }

        // pm clear failed: fall back to emptying the external cache folder, if it exists.
        val exists = execInternal("ls -d $target", log = false, trusted = true)
        /**
         * A missing cache folder is reported as success with 0 KB freed.
         */
        if (!exists.isSuccess) {
            return CacheCleanResult(
                true, 0,
                method = "external cache",
                message = "Cache cleanup completed. (\u0995\u09cb\u09a8\u09cb \u0995\u09cd\u09af\u09be\u09b6 \u09ab\u09cb\u09b2\u09cd\u09a1\u09be\u09b0 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf \u2014 \u0987\u09a4\u09bf\u09ae\u09a7\u09cd\u09af\u09c7 \u09aa\u09b0\u09bf\u09b7\u09cd\u0995\u09be\u09b0)"
            )
        }
        /**
         * The * glob is expanded by sh, so the contents are removed and the cache folder itself is
         * kept.
         */
        val rmRes = execInternal("rm -rf $target/*", log = true, trusted = true)
        if (!rmRes.isSuccess) {
            AppLogger.e("CACHE", "Cache cleanup failed for $pkg", rmRes.error)
            return CacheCleanResult(
                false, 0,
                method = "external cache",
                message = rmRes.error.ifBlank { "Permission denied (exit ${rmRes.exitCode})" }
            )
        }
        val afterKb = parseKb(execInternal("du -sk $target", log = false, trusted = true).output)
        val freed = (beforeKb - afterKb).coerceAtLeast(0)
        AppLogger.ok("CACHE", "External cache cleared for $pkg", "freed $freed KB")
        return CacheCleanResult(
            true, freed,
            method = "external cache folder",
            message = "Cache cleanup completed."
        )
    }
}
