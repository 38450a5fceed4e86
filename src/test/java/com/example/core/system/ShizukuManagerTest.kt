/*
 * Tests ShizukuManager against a Shizuku service that ShizukuServiceStandIn installs into the test
 * application before each test and removes after it. They cover how status follows service and
 * package presence, which shell commands exec accepts, verified settings writes and resets, and
 * cache clearing for one game package. The order in connect matters: the service is installed
 * before ShizukuManager.init runs, so the status starts out as CONNECTED.
 */
package com.example.core.system

import android.app.Application
import android.content.pm.PackageInfo
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import moe.shizuku.privileged.api.ShizukuServiceStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShizukuManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * install must come before init, because init reads the service state once to set the starting
     * status.
     */
    @Before fun connect() {
        ShizukuServiceStandIn.install(app)
        ShizukuManager.init(app)
    }

    /**
     * The service is removed after each test, so the next test starts from install again.
     */
    @After fun disconnect() = ShizukuServiceStandIn.remove(app)

    @Test
    fun statusFollowsTheServiceAndItsPermission() {
        assertEquals(ShizukuStatus.CONNECTED, ShizukuManager.status.value)
        ShizukuManager.requestPermission()
        // Requesting permission while already connected leaves the status unchanged.
        assertEquals(ShizukuStatus.CONNECTED, ShizukuManager.status.value)

        ShizukuServiceStandIn.remove(app)
        // With no service and no package installed, refresh reports NOT_INSTALLED and returns the
        // new status directly.
        assertEquals(ShizukuStatus.NOT_INSTALLED, ShizukuManager.refresh())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = ShizukuManager.SHIZUKU_PACKAGE })
        // Once the package is installed but no service is present, refresh reports NOT_RUNNING.
        assertEquals(ShizukuStatus.NOT_RUNNING, ShizukuManager.refresh())
        assertFalse(ShizukuManager.isConnected())
    }

    @Test
    fun onlyAllowListedCommandsRun() = runBlocking {
        // "wm size" is on the command allow list, so it runs and succeeds.
        assertTrue(ShizukuManager.exec("wm size").isSuccess)
        val chained = ShizukuManager.exec("id; rm -rf /sdcard")
        // A second command joined with ";" is refused before anything runs, which shows as exit
        // code -1.
        assertEquals(-1, chained.exitCode)
        // Any command that is not on the allow list fails on its own, with nothing chained to it.
        assertFalse(ShizukuManager.exec("rm -rf /sdcard").isSuccess)
        // The shell settings tool prints the text "null" for a key that has no value, and exec
        // passes that text through as output.
        assertEquals("null", ShizukuManager.exec("settings get global unset_key").output)
    }

    @Test
    fun settingsWritesAreVerifiedAndReset() = runBlocking {
        val r = ShizukuManager.putVerified("system", "pointer_speed", "7")
        // putVerified writes the value and then reads it back. VERIFIED and after = "7" mean the
        // read-back matched.
        assertEquals(ShizukuManager.ApplyState.VERIFIED, r.state)
        assertEquals("7", r.after)
        // The write is visible through the platform Settings provider, not only through Shizuku.
        assertEquals("7", Settings.System.getString(app.contentResolver, "pointer_speed"))

        assertTrue(ShizukuManager.resetSetting("system", "pointer_speed"))
        // After resetSetting the key is gone, so Settings.System returns null rather than an old
        // value.
        assertEquals(null, Settings.System.getString(app.contentResolver, "pointer_speed"))

        ShizukuServiceStandIn.remove(app)
        // Without the service, putVerified reports NO_SHIZUKU in its result state instead of
        // throwing.
        assertEquals(ShizukuManager.ApplyState.NO_SHIZUKU, ShizukuManager.putVerified("global", "low_power", "1").state)
    }

    @Test
    fun gameCacheIsClearedOnlyForSupportedGames() = runBlocking {
        val r = ShizukuManager.clearGameCache("com.dts.freefireth")
        assertTrue(r.success)
        // method names the command that cleared the cache, here a pm clear that touches only the
        // cache.
        assertEquals("pm clear --cache-only", r.method)
        // Packages outside the supported set are refused before any command runs, with a fixed
        // message.
        assertEquals("Unsupported package", ShizukuManager.clearGameCache("com.other.app").message)
    }
}
