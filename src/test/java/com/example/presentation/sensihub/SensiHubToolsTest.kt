/*
 * Walks a user from Home into SensiHub and through each premium tool under Robolectric. Each
 * tool's effect is checked where it lands: system and secure settings, PremiumToolsStore, the
 * overlay service's state flags, or intents recorded by the shadow application. Every test goes
 * through hub, which registers and launches, and then tile; open joins the two. Tools that touch
 * the network, the package manager or the overlay service first get a loopback socket, a
 * registered activity or a directly created service. The FPS counter is stopped by a delayed
 * main-looper task.
 */
package com.example.presentation.sensihub

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.example.TestApp
import com.example.core.system.NetworkTools
import com.example.core.system.PerformanceMonitor
import com.example.core.system.PremiumToolsStore
import com.example.service.FloatingOverlayService
import java.net.InetAddress
import java.net.ServerSocket
import moe.shizuku.privileged.api.ShizukuServiceStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class SensiHubToolsTest {
    @get:Rule val app = TestApp()
    private val compose get() = app.compose
    private val context: Context get() = app.context

    /** A user (with a plan unless [premium] is false) goes Home → SensiHub → the tile [tool]. */
    private fun open(tool: String, premium: Boolean = true) {
        hub(premium)
        tile(tool)
    }

    private fun hub(premium: Boolean = true) {
        val user = app.register("hub@example.com")
        // makePremium is applied before launch, so the app starts already seeing the plan.
        if (premium) app.makePremium(user)
        app.launch()
        // The first screen gets 40 s and the hub 20 s; index 0 takes the first of possibly several
        // AUTO SENSITIVITY nodes.
        app.waitFor("AUTO SENSITIVITY", 40_000)
        compose.onAllNodesWithText("AUTO SENSITIVITY")[0].performScrollTo().performClick()
        app.waitFor("SensiHub Premium Tools", 20_000)
    }

    private fun tile(tool: String) {
        // Scrolls the hub's single scrollable container to the tile so a tile further down can be
        // clicked; fails if the text is absent.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(tool))
        compose.onNodeWithText(tool).performClick()
    }

    private fun waitFor(text: String) = app.waitFor(text)

    /**
     * The FPS counter re-arms its frame callback every frame, and Robolectric runs frames for as
     * long as it idles, so idling would not end: the counter runs for 2 s of the test clock, then
     * this stops it.
     */
    private fun stopFpsLater() = Handler(Looper.getMainLooper()).postDelayed({ PerformanceMonitor.stopFps() }, 2_000)

    /**
     * Scrolls before clicking; fails if no node, or several nodes, carry the text.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Reads a setting as a string: the table name secure uses Settings.Secure and any other name
     * uses Settings.System; an unset key gives null.
     */
    private fun setting(table: String, key: String): String? = when (table) {
        "secure" -> Settings.Secure.getString(context.contentResolver, key)
        else -> Settings.System.getString(context.contentResolver, key)
    }

    @Test
    fun premiumUserSetsTouchProfileAndPointerSpeed() {
        open("Touch Optimization")
        click("FAST")
        // FAST must write long_press_timeout 300 and multi_press_timeout 250 to Settings.Secure.
        waitFor("long_press_timeout: VERIFIED")
        assertEquals("300", setting("secure", "long_press_timeout"))
        assertEquals("250", setting("secure", "multi_press_timeout"))
        // The only node with a progress range is the pointer-speed slider; SetProgress(3f) must be
        // stored as the string 3, not 3.0.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        click("Apply pointer speed")
        waitFor("pointer_speed: VERIFIED")
        assertEquals("3", setting("system", "pointer_speed"))
    }

    @Test
    fun withoutShizukuTheToolSaysSo() {
        // With the Shizuku service removed, FAST reports NO_SHIZUKU and long_press_timeout stays
        // unset, so reading it gives null.
        ShizukuServiceStandIn.remove(context)
        open("Touch Optimization")
        waitFor("Shizuku connected নয়")
        click("FAST")
        waitFor("NO_SHIZUKU")
        assertEquals(null, setting("secure", "long_press_timeout"))
    }

    @Test
    fun boostShowsRamBeforeAndAfter() {
        open("RAM Cleanup / Booster")
        click("🚀 Boost Now")
        waitFor("RAM after")
        compose.onNodeWithText("RAM before").assertExists()
    }

    @Test
    fun cacheCleanerRuns() {
        open("Game Cache Cleaner")
        click("Clean Free Fire cache")
        waitFor("Cache cleanup completed.")
    }

    @Test
    fun refreshRateToolWritesItsSettings() {
        open("Display Optimization")
        // hasClickAction picks the 60 Hz button over any plain label with the same text; both
        // peak_refresh_rate and min_refresh_rate must read 60.0.
        compose.onNode(hasText("60 Hz") and hasClickAction()).performScrollTo().performClick()
        waitFor("min_refresh_rate: VERIFIED")
        assertEquals("60.0", setting("system", "peak_refresh_rate"))
        assertEquals("60.0", setting("system", "min_refresh_rate"))
    }

    @Test
    fun generatorGivesValuesForDpiAndSavesProfile() {
        open("Sensitivity Generator")
        // Fields are found by their label plus a set-text action; the DPI of 400 must be kept on
        // the saved profile named Mine.
        compose.onNode(hasSetTextAction() and hasText("DPI")).performTextReplacement("400")
        click("Generate")
        waitFor("Sniper Scope")
        compose.onNode(hasSetTextAction() and hasText("Profile name")).performTextReplacement("Mine")
        click("Save profile")
        waitFor("Mine •")
        assertEquals(400, PremiumToolsStore.sensitivityProfiles.value.single { it.name == "Mine" }.dpi)
    }

    @Test
    fun pingAgainstThisMachineRatesTheLatency() {
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { server ->
            NetworkTools.pingHostOverride = "127.0.0.1"
            NetworkTools.pingPortOverride = server.localPort
            try {
                open("Network & Ping")
                click("Ping test")
                waitFor("ms • ESPORTS")
            } finally {
                NetworkTools.pingHostOverride = null
                NetworkTools.pingPortOverride = null
            }
        }
    }

    @Test
    fun gameProfileIsSavedSetActiveAndDeleted() {
        open("Game Profiles")
        click("+ New profile")
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextReplacement("My Game")
        compose.onNode(hasSetTextAction() and hasText("Package")).performTextReplacement("com.test.game")
        compose.onNodeWithText("Save").performClick()
        // com.test.game is not registered with the package manager in this test, so the saved
        // profile is listed as Not installed.
        waitFor("My Game: Not installed")
        val id = PremiumToolsStore.profiles.value.single { it.name == "My Game" }.id
        // Clickable nodes in the My Game row; index 1 is taken as delete, and the wait below
        // checks that the profile left the store.
        val mine = hasClickAction() and hasAnySibling(hasText("My Game"))
        compose.onNode(mine and hasText("Set Active")).performScrollTo().performClick()
        assertEquals(id, PremiumToolsStore.getString("active_profile"))
        compose.onAllNodes(mine)[1].performScrollTo().performClick()
        compose.waitUntil(5_000) { PremiumToolsStore.profiles.value.none { it.id == id } }
    }

    @Test
    fun crosshairAndHudOverlaysStartAndStop() {
        val service = Robolectric.buildService(FloatingOverlayService::class.java).create()
        // Robolectric only records startService calls; deliver passes each recorded intent to the
        // created service's onStartCommand until nextStartedService returns null.
        fun deliver() = generateSequence { shadowOf(context as android.app.Application).nextStartedService }
            .forEach { service.withIntent(it).startCommand(0, 1) }
        // Clicks the toggle that shares a parent with the label.
        fun switch(label: String) = compose.onNode(isToggleable() and hasAnySibling(hasText(label))).performScrollTo().performClick()
        open("Cursor / Crosshair")
        switch("Crosshair overlay")
        // Without the "display over other apps" grant its settings page opens instead.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            shadowOf(context as android.app.Application).nextStartedActivity.action)
        assertFalse(FloatingOverlayService.cursorActive.value)
        // With the overlay grant given, each switch takes effect only once deliver passes its
        // intent to the service.
        ShadowSettings.setCanDrawOverlays(true)
        switch("Crosshair overlay")
        deliver()
        assertTrue(FloatingOverlayService.cursorActive.value)
        switch("Crosshair overlay")
        deliver()
        assertFalse(FloatingOverlayService.cursorActive.value)
        compose.onNodeWithContentDescription("Back").performClick()
        // Queued before the FPS screen opens so its counter ends after 2 s of test clock; another
        // stop is queued after the HUD, which also counts frames, is switched on.
        stopFpsLater()
        tile("CPU / FPS Monitor")
        switch("Floating HUD")
        stopFpsLater()
        deliver()
        assertTrue(FloatingOverlayService.hudActive.value)
        switch("Floating HUD")
        deliver()
        assertFalse(FloatingOverlayService.hudActive.value)
        service.destroy()
    }

    @Test
    fun gameLauncherListsAnInstalledAppAndLaunchesIt() {
        val game = ComponentName("com.test.game", "com.test.game.Main")
        // Registers a launcher activity for com.test.game, so the booster launcher can list it as
        // an installed app.
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(game)
            addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        hub()
        stopFpsLater()
        tile("Game Booster Launcher")
        waitFor("com.test.game")
        click("com.test.game")
        waitFor("MB free (+")
        // The started activity recorded by the shadow application must be the registered
        // component.
        assertEquals(game, shadowOf(context as android.app.Application).nextStartedActivity.component)
    }

    @Test
    fun userWithoutPlanCannotOpenPremiumTool() {
        app.register("admin@example.com") // the first account is the admin
        open("Touch Optimization", premium = false)
        waitFor("একটি Premium ফিচার")
        // The lock text must appear, and the tool's FAST button must not be composed at all.
        compose.onNodeWithText("🔒 Premium plan লাগবে").assertExists()
        compose.onAllNodesWithText("FAST").assertCountEquals(0)
    }
}
