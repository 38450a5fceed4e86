/*
 * Tests the device-level helpers against Robolectric shadows: DeviceInfo readings, the capped
 * AppLogger, NetworkTools and NetworkStatus connectivity, TCP ping against a local socket,
 * PerformanceMonitor sampling with a paused Choreographer, and GameBooster. setMemory and
 * setBattery place fixed values in the shadows, and each assertion is derived from those values.
 * Several objects keep state across tests, so tests reset overrides or registration flags
 * themselves.
 */
package com.example.core.system

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class SystemToolsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * One GiB in bytes, which setMemory uses to turn whole GiB into totalMem.
     */
    private val gib = 1024L * 1024 * 1024

    /**
     * totalGib is given in GiB and availMb in MiB. Both are converted to the byte counts that
     * ActivityManager.MemoryInfo holds.
     */
    private fun setMemory(totalGib: Long, availMb: Long) {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = totalGib * gib; availMem = availMb * 1024 * 1024
        })
    }

    /**
     * The broadcast is sticky, so readers that query ACTION_BATTERY_CHANGED without a receiver
     * still get it. A level of 45 out of a scale of 50 gives 90 %, and a temperature of 315 in
     * tenths of a degree gives 31.5 °C.
     */
    private fun setBattery() = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
        .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315))

    @Test
    fun deviceInfoReadsSpecMemoryStorageBatteryAndDisplay() {
        assertEquals(35, DeviceInfo.spec().apiLevel)
        setMemory(8, 2048)
        // 8 GiB total with 2048 MiB free gives 2.0 GiB available and 6.0 GiB used, and 6 / 8 = 75
        // %.
        assertEquals(RamInfo(8.0, 2.0, 6.0, 75), DeviceInfo.ram(app))
        // ShadowStatFs uses 4096-byte blocks, so 262144 blocks make one GiB. That gives 64 GiB
        // total, 16 GiB available, 48 GiB used and 75 %.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144 * 64, 0, 262144 * 16)
        assertEquals(StorageInfo(64.0, 16.0, 48.0, 75), DeviceInfo.storage())
        setBattery()
        val battery = DeviceInfo.battery(app)
        assertEquals(90, battery.levelPercent)
        // A FULL status counts as charging in BatteryInfo.
        assertTrue(battery.isCharging)
        assertEquals(31.5f, battery.temperatureC)
        val display = DeviceInfo.display(app)
        assertTrue(display.width > 0 && display.height > 0)
        // The display must report at least one supported refresh rate, even under Robolectric.
        assertTrue(display.supportedRates.isNotEmpty())
    }

    @Test
    fun activityLogKeepsNewest400ExportsAndClears() {
        AppLogger.init(app)
        AppLogger.clear()
        // That is 401 info entries and 1 warning, 402 in all, against a cap of 400.
        repeat(401) { AppLogger.i("T", "m$it") }
        AppLogger.w("BOOST", "low memory", "line1\nline2")
        assertEquals(400, AppLogger.entries.value.size)
        // Entries are kept newest first, so the warning added last is at the front.
        assertEquals("low memory", AppLogger.entries.value.first().message)
        // The two oldest entries, m0 and m1, were dropped, which leaves m2 at the end.
        assertEquals("m2", AppLogger.entries.value.last().message)
        val text = AppLogger.exportText(AppLogger.entries.value.take(1))
        // The exported line ends with "LEVEL TAG: message", and each detail line follows on its
        // own line, indented by four spaces.
        assertTrue(text, text.endsWith("] WARN BOOST: low memory\n    line1\n    line2"))
        AppLogger.clear()
        assertTrue(AppLogger.entries.value.isEmpty())
    }

    @Test
    fun connectivityStatusAndNetworkInfo() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The active network is given Wi-Fi transport with the internet capability, so state
        // reports the type "Wi-Fi" and connected.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val state = NetworkTools.state(app)
        assertEquals("Wi-Fi", state.type)
        assertTrue(state.connected)

        // NetworkStatus registers once per process; start it afresh for this application.
        NetworkStatus::class.java.getDeclaredField("registered").apply { isAccessible = true }.set(NetworkStatus, false)
        NetworkStatus.init(app)
        // Right after init, online reflects the active network, which is connected.
        assertTrue(NetworkStatus.online.value)
        // Calling the registered callbacks directly stands in for the system announcing that the
        // network was lost and then came back.
        shadowOf(cm).networkCallbacks.forEach { it.onUnavailable() }
        assertFalse(NetworkStatus.online.value)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        assertTrue(NetworkStatus.online.value)
    }

    @Test
    fun pingRegionsGoToTheSettingHostAndAreRated() = runBlocking {
        // Port 0 lets the OS choose a free port. Binding to loopback keeps the ping local to this
        // machine.
        val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        // With both overrides set, every region returned by regions() points at this local socket.
        NetworkTools.pingHostOverride = "127.0.0.1"
        NetworkTools.pingPortOverride = server.localPort
        try {
            val regions = NetworkTools.regions()
            assertTrue(regions.all { it.host == "127.0.0.1" && it.port == server.localPort })
            // The socket is listening, so the TCP connect succeeds and the ping is zero or more
            // milliseconds.
            assertTrue(NetworkTools.tcpPing(regions.first().host, regions.first().port) >= 0)
            server.close()
            // With the socket closed, both tries fail to connect, and the value bestOf returns is
            // rated UNREACHABLE.
            val ms = NetworkTools.bestOf(regions.last().host, regions.last().port, tries = 2)
            assertEquals("UNREACHABLE", NetworkTools.rating(ms))
            // These three calls fix example points for the rating bands: 30 ms, 120 ms and 150 ms
            // each fall in a different band.
            assertEquals("ESPORTS", NetworkTools.rating(30))
            assertEquals("MODERATE", NetworkTools.rating(120))
            assertEquals("HIGH LAG", NetworkTools.rating(150))
        } finally {
            server.close()
            NetworkTools.pingHostOverride = null
            NetworkTools.pingPortOverride = null
        }
    }

    @Test
    fun liveMetricsSampleRamBatteryCpuAndFps() {
        setMemory(4, 1024)
        setBattery()
        // Frames come only as the test clock advances, one every 16 ms.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // startFps counts Choreographer frames, so it has to start before the clock is advanced.
        PerformanceMonitor.startFps()
        // 80 frames of 16 ms each cover 1280 ms, about 62.5 fps, which is inside the 50..70 range
        // checked below.
        repeat(80) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        val m = runBlocking { PerformanceMonitor.sample(app) }
        PerformanceMonitor.stopFps()
        // Idling the main looper after stopFps runs anything still queued, so no frame callback
        // leaks into later tests.
        ShadowLooper.idleMainLooper()
        // 4 GiB total with 1 GiB free gives 75 % RAM used.
        assertEquals(75, m.ramPercent)
        assertEquals(90, m.batteryPercent)
        assertTrue(m.cpuPercent in 0..100)
        assertTrue("fps ${m.fps}", m.fps in 50..70)
        assertEquals(75, PerformanceMonitor.ramHistory.value.last())
        // The CPU history already holds 30 entries after one sample.
        assertEquals(30, PerformanceMonitor.cpuHistory.value.size)
    }

    @Test
    fun gameBoostReportsRamAndKillsBackgroundApps() {
        setMemory(4, 1500)
        val pm = shadowOf(app.packageManager)
        val game = ComponentName("com.some.game", "com.some.game.Main")
        pm.addActivityIfNotPresent(game)
        // A MAIN/LAUNCHER filter makes the package look like a launchable app, and it is the one
        // app the boost reports as killed.
        pm.addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val r = runBlocking { GameBooster.boost(app, useShizuku = false) }
        assertEquals(1, r.killed)
        assertEquals(1500, r.beforeMb)
        // The shadow memory info does not change during the boost, so the before and after figures
        // are both the 1500 MiB set above.
        assertEquals(1500, r.afterMb)
        assertFalse(r.shizukuUsed)
    }
}
