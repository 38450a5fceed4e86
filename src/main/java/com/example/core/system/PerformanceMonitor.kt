/*
 * Collects one snapshot of device performance per call to sample(), which runs on the IO
 * dispatcher, publishes a LiveMetrics value and appends CPU, RAM and FPS readings to 30-entry
 * histories. CPU and network speed are deltas against the previous call, so the first sample has
 * no baseline to compare against. FPS is counted on the main looper by a self-reposting frame
 * callback; callers must pair each startFps() with a stopFps().
 */
package com.example.core.system

import android.net.TrafficStats
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Performance sampling:
 *
 *  • FPS — Choreographer frame timing, active only while at least one user
 *    has called [startFps].
 *  • CPU — /proc/stat busy-fraction delta between two reads, falling back to
 *    Shizuku, and finally to heap usage flagged as an approximation.
 *  • RAM, battery, network — device reads.
 *
 * Keeps a small rolling history for the live charts.
 */
object PerformanceMonitor {

    // ─── FPS via Choreographer ───────────────────────────────────────────
    private var frames = 0
    /**
     * Refreshed about once per second from the frame callback and read by sample() as it stands.
     */
    internal var lastFps = 0
    private var windowStart = 0L
    /**
     * Reference count of FPS users; the frame loop runs only while this is positive.
     */
    private var fpsUsers = 0
    private val handler = Handler(Looper.getMainLooper())

    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // Once the count reaches zero the callback returns without reposting itself, so the
            // loop ends even before removal takes effect.
            if (fpsUsers <= 0) return
            // A windowStart of zero marks a fresh window, which the current frame opens.
            if (windowStart == 0L) windowStart = frameTimeNanos
            frames++
            val elapsed = frameTimeNanos - windowStart
            if (elapsed >= 1_000_000_000L) {
                // Example: 61 frames over 1,016,000,000 ns gives 61e9 / 1.016e9 = 60 fps, then
                // clamped to 1..240.
                lastFps = (frames * 1_000_000_000L / elapsed).toInt().coerceIn(1, 240)
                frames = 0
                windowStart = frameTimeNanos
            }
            // Choreographer callbacks fire once, so the callback reposts itself for the next
            // frame.
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    @Synchronized
    fun startFps() {
        fpsUsers++
        if (fpsUsers == 1) {
            frames = 0; windowStart = 0L
            // Only the first user resets the counters and starts the loop, and it does so on the
            // main looper's Choreographer.
            handler.post { Choreographer.getInstance().postFrameCallback(frameCallback) }
        }
    }

    @Synchronized
    fun stopFps() {
        // The clamp stops extra stopFps() calls from driving the count negative.
        fpsUsers = (fpsUsers - 1).coerceAtLeast(0)
        if (fpsUsers == 0) {
            handler.post { Choreographer.getInstance().removeFrameCallback(frameCallback) }
        }
    }

    // ─── CPU via /proc/stat delta ───────────────────────────────────────
    private var prevIdle = -1L
    private var prevTotal = -1L

    private fun parseCpu(line: String?): Int? {
        if (line == null || !line.startsWith("cpu")) return null
        // Drops the "cpu" label and keeps the numeric jiffy counters.
        val parts = line.trim().split(Regex("\\s+")).drop(1).mapNotNull { it.toLongOrNull() }
        if (parts.size < 4) return null
        // Field 3 is idle time and field 4 is iowait.
        val idle = parts[3] + (parts.getOrNull(4) ?: 0L) // idle + iowait
        val total = parts.sum()
        var pct: Int? = null
        // With no earlier reading, or counters that did not advance, it only stores a baseline and
        // returns null.
        if (prevTotal > 0 && total > prevTotal) {
            val dt = total - prevTotal
            val di = idle - prevIdle
            // Example: dt = 1000 and di = 750 gives (250 × 100) / 1000 = 25%.
            pct = (((dt - di) * 100) / dt).toInt().coerceIn(0, 100)
        }
        prevIdle = idle; prevTotal = total
        return pct
    }

    /** Returns (percent, isApproximation). */
    private suspend fun readCpu(): Pair<Int, Boolean> {
        val direct = try {
            RandomAccessFile("/proc/stat", "r").use { it.readLine() }
        } catch (e: Exception) {
            null
        }
        // A null result, such as the first baseline read, falls through to the next source.
        if (direct != null) parseCpu(direct)?.let { return it to false }

        if (ShizukuManager.status.value == ShizukuStatus.CONNECTED) {
            val r = ShizukuManager.exec("cat /proc/stat", false)
            if (r.isSuccess) parseCpu(r.output.lineSequence().firstOrNull())?.let { return it to false }
        }
        // Fallback: heap pressure, flagged as an approximation.
        val rt = Runtime.getRuntime()
        val used = rt.totalMemory() - rt.freeMemory()
        // Example: 100 MB used of a 400 MB max gives 15 + 10 = 25.
        val approx = (15 + used * 40 / rt.maxMemory().coerceAtLeast(1)).toInt().coerceIn(5, 95)
        return approx to true
    }

    // ─── Network speed via TrafficStats delta ────────────────────────────
    private var prevRx = -1L
    private var prevTx = -1L
    /**
     * Zero means no earlier sample, so the first call reports 0 for both directions.
     */
    private var prevNetTime = 0L

    // ─── Public flows ─────────────────────────────────────────────────────
    private val _metrics = MutableStateFlow(LiveMetrics())
    val metrics: StateFlow<LiveMetrics> = _metrics.asStateFlow()

    /**
     * Histories start as 30 zeros so the charts begin at full width.
     */
    private val _cpuHistory = MutableStateFlow<List<Int>>(List(30) { 0 })
    val cpuHistory: StateFlow<List<Int>> = _cpuHistory.asStateFlow()
    private val _ramHistory = MutableStateFlow<List<Int>>(List(30) { 0 })
    val ramHistory: StateFlow<List<Int>> = _ramHistory.asStateFlow()
    private val _fpsHistory = MutableStateFlow<List<Int>>(List(30) { 0 })
    val fpsHistory: StateFlow<List<Int>> = _fpsHistory.asStateFlow()

    /** Take one sample. Updates metrics + rolling histories. */
    suspend fun sample(context: Context): LiveMetrics = withContext(Dispatchers.IO) {
        val ram = DeviceInfo.ram(context)
        val bat = DeviceInfo.battery(context)
        val (cpu, approx) = readCpu()

        // Network speed: bytes delta since last sample (kbit/s)
        val now = System.currentTimeMillis()
        val rx = TrafficStats.getTotalRxBytes()
        val tx = TrafficStats.getTotalTxBytes()
        var down = 0L; var up = 0L
        // TrafficStats returns a negative value when unsupported, so speed stays 0.
        if (prevNetTime > 0 && rx >= 0 && tx >= 0 && now > prevNetTime) {
            val dtSec = (now - prevNetTime) / 1000.0
            // Example: 250,000 bytes over 2 s gives 2,000,000 bits / 1000 / 2 = 1000 kbit/s. A
            // counter that drops clamps to 0.
            down = (((rx - prevRx) * 8) / 1000.0 / dtSec).toLong().coerceAtLeast(0)
            up = (((tx - prevTx) * 8) / 1000.0 / dtSec).toLong().coerceAtLeast(0)
        }
        prevRx = rx; prevTx = tx; prevNetTime = now

        val m = LiveMetrics(
            lastFps,
            cpu,
            approx,
            ram.usedPercent,
            ram.usedGb,
            ram.totalGb,
            bat.levelPercent,
            bat.temperatureC,
            bat.isCharging,
            down,
            up,
        )
        _metrics.value = m
        // Appends the value and keeps only the newest 30 entries.
        fun MutableStateFlow<List<Int>>.push(v: Int) { value = (value + v).takeLast(30) }
        _cpuHistory.push(cpu)
        _ramHistory.push(ram.usedPercent)
        _fpsHistory.push(lastFps)
        m
    }
}
