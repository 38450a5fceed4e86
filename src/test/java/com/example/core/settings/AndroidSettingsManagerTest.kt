/*
 * Checks AndroidSettingsManager's sensitivity values for a fixed screen configuration. It checks
 * that GamingPreferencesManager and ExtraSettingsPreferences values read back from fresh
 * instances, that the game package is found and launched only once it has a launcher activity, and
 * the links opened by the two messaging helpers. Results are read through Robolectric shadows of
 * the package manager and the queue of started activities.
 */
package com.example.core.settings

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AndroidSettingsManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * All eight expected values depend on these screen qualifiers, so changing them changes the
     * expectations.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    fun optimalSensitivityFollowsDpiWidthAndRefreshRate() {
        val p = AndroidSettingsManager.calculateOptimalSensitivity(app)
        assertEquals(listOf(100, 95, 94, 88, 56, 72, 48, 510),
            listOf(p.general, p.redDot, p.scope2x, p.scope4x, p.sniper, p.freeLook, p.fireButtonSize, p.recommendedDpi))
    }

    @Test
    fun gamingAndExtraPreferencesAreSaved() {
        // 120 is the default before anything has been saved.
        assertEquals(120f, GamingPreferencesManager(app).fpsBoost)
        GamingPreferencesManager(app).saveAll(90f, 5f, 2f, 95f, 7f, 80f, 1.5f)
        GamingPreferencesManager(app).pointerSpeedLevel = 9f
        val gaming = GamingPreferencesManager(app)
        // The values are read from a new instance, so they must have been saved; pointerSpeedLevel
        // shows 9 because it was set after saveAll wrote 7.
        assertEquals(listOf(90f, 5f, 2f, 95f, 9f, 80f, 1.5f), listOf(gaming.fpsBoost, gaming.touchResponseLevel,
            gaming.gamePerfMode, gaming.quickAimSens, gaming.pointerSpeedLevel, gaming.fireButtonTracking, gaming.aimDragSmooth))

        val extra = ExtraSettingsPreferences(app)
        // 70 is recoil's default before setSlider.
        assertEquals(70f, extra.getSlider("recoil"))
        extra.setSlider("recoil", 40f)
        extra.setLevel("recoil", "High")
        assertEquals(40f, ExtraSettingsPreferences(app).getSlider("recoil"))
        assertEquals("High", ExtraSettingsPreferences(app).getLevel("recoil"))
    }

    @Test
    fun installedGameIsFoundAndLaunched() {
        assertNull(AndroidSettingsManager.getInstalledGame(app))
        // Before any activity is registered, no game is found and launchGame returns false.
        assertFalse(AndroidSettingsManager.launchGame(app, "com.dts.freefiremax"))
        val main = ComponentName("com.dts.freefiremax", "com.dts.freefiremax.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        // A MAIN/LAUNCHER filter is registered so that queries for a launchable activity find the
        // package.
        shadowOf(app.packageManager).addIntentFilterForActivity(main,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals("com.dts.freefiremax" to "Free Fire MAX", AndroidSettingsManager.getInstalledGame(app))
        assertTrue(AndroidSettingsManager.launchGame(app, "com.dts.freefiremax"))
        // The launched intent targets the registered component.
        assertEquals(main, shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun telegramAndWhatsAppOpenTheirLinks() {
        AndroidSettingsManager.openTelegram(app, "t.me/example")
        // The scheme is added to the bare link.
        assertEquals("https://t.me/example", shadowOf(app).nextStartedActivity.dataString)
        AndroidSettingsManager.openWhatsApp(app, "+1 555-0100")
        // The spaces, plus sign and dash are removed from the number.
        assertEquals("https://wa.me/15550100", shadowOf(app).nextStartedActivity.dataString)
    }
}
