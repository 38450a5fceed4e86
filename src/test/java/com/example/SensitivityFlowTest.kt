/*
 * Robolectric tests for the sensitivity picker and its admin screens; they seed data through the
 * repositories and drive the launched activity. open launches the activity once, then moves
 * between routes by calling its NavHostController directly, and it caches both the scenario and
 * the controller in fields for the rest of the test. fromDashboard reuses that scenario and
 * presses back to leave the previous module, so each test calls it in the order it visits modules.
 */
package com.example

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import com.example.core.navigation.Screen
import com.example.data.models.CompanyDto
import com.example.data.models.MobileModelDto
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.SensivityRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sensitivity flow and its admin screens, through the real activity. */
@RunWith(RobolectricTestRunner::class)
class SensitivityFlowTest {
    @get:Rule val app = TestApp()
    private var scenario: ActivityScenario<MainActivity>? = null
    private var nav: NavHostController? = null

    /** Opens [route] in the running app: the graph has no link into it, so its NavController is taken. */
    private fun open(route: String) {
        // Launches only on the first call, and waits for idle so the NavHost is composed before
        // its controller is looked up.
        val running = scenario ?: app.launch().also { scenario = it; app.compose.waitForIdle() }
        // onActivity runs on the main thread, which navigate requires.
        running.onActivity { activity ->
            val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap")
                .apply { isAccessible = true }.get(activity.lifecycle) as Iterable<Map.Entry<Any, Any>>
            // Reads LifecycleRegistry's private observerMap, then every field of every observer,
            // and keeps the first NavHostController found. first() throws when no observer holds
            // one, and the lookup depends on those private names.
            val controller = nav ?: observers.flatMap { (observer, _) ->
                observer.javaClass.declaredFields.map { it.isAccessible = true; it.get(observer) }
            }.filterIsInstance<NavHostController>().first().also { nav = it }
            controller.navigate(route)
        }
    }

    /** Opens the admin dashboard's [module]: from Home the first time, else back from the last module. */
    private fun fromDashboard(module: String) {
        // A back press from the previous module returns to the dashboard; only when there is no
        // scenario yet is the app launched and Admin tapped.
        scenario?.onActivity { it.onBackPressedDispatcher.onBackPressed() } ?: run {
            scenario = app.launch()
            tap("Admin")
        }
        app.waitFor("Management Modules")
        app.compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(module))
        app.compose.onNodeWithText(module).performClick()
    }

    private fun tap(text: String, scroll: Boolean = false) {
        app.waitFor(text)
        // Scrolling is needed only for items below the visible part of the first scrollable node.
        if (scroll) app.compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        app.compose.onNodeWithText(text).performClick()
    }

    private fun addThrough(button: String, vararg fields: Pair<String, String>) {
        app.compose.onNodeWithContentDescription(button).performClick()
        // Fields are typed in order, each found by its visible label, before Add is tapped.
        fields.forEach { (label, value) -> app.compose.onNodeWithText(label).performTextInput(value) }
        tap("Add")
    }

    @Test
    fun premiumUserPicksBrandModelAndConfigAndExecutesIt() {
        val user = app.register("vip@test.example")
        app.makePremium(user)
        runBlocking {
            SensivityRepository().saveCompany(CompanyDto(companyId = "acme", name = "Acme")).getOrThrow()
            SensivityRepository().saveModel(MobileModelDto(companyId = "acme", modelName = "X1")).getOrThrow()
        }
        open(Screen.SensivityCompany.route)
        tap("Acme")
        tap("X1")
        tap("Esports Performance")
        tap("Continue", scroll = true)
        tap("Execute", scroll = true)
        // The main clock is advanced by hand, so time-based progress on the execute screen
        // completes before Done is looked for.
        app.compose.mainClock.advanceTimeBy(3_000)
        tap("Done")
        app.waitFor("Add Balance")
        // The executed config left a touch_response entry in this preferences file.
        assertTrue(app.context.getSharedPreferences("gaming_user_preferences", 0).contains("touch_response"))
        val history = runBlocking { ConfigRepository().observeUserSetupHistory(user.userId).first() }
        // Exactly one history entry, recording the names of the brand and model rather than their
        // IDs.
        assertEquals("Acme", history.single().selectedSettings["mobileCompany"])
        assertEquals("X1", history.single().selectedSettings["mobileModel"])
        val profile = runBlocking { AuthRepository().observeCurrentUserProfile(user.userId).first() }
        // The profile's detected device was filled in during the flow.
        assertTrue(profile!!.detectedDevice.isNotBlank())
    }

    @Test
    fun userWithoutPlanIsOfferedThePlansInsteadOfTheBrands() {
        runBlocking { SensivityRepository().saveCompany(CompanyDto(companyId = "acme", name = "Acme")).getOrThrow() }
        // The role is set explicitly to user, so this account has no admin access.
        app.setRole(app.register("free@test.example"), "user")
        open(Screen.SensivityCompany.route)
        app.waitFor("View Plans")
        // Without a plan, the brand list is replaced rather than merely locked.
        app.compose.onNodeWithText("Acme").assertDoesNotExist()
    }

    @Test
    fun adminAddsBrandModelConfigAndSettingAndTheUserSideListsThem() {
        app.setRole(app.register("admin@test.example"), "admin")
        fromDashboard("Brands")
        addThrough("Add Brand", "Brand name" to "Acme")
        app.waitFor("Acme")
        fromDashboard("Phone Models")
        // The model screen lists the brand added before, which confirms it was saved.
        app.waitFor("Acme")
        addThrough("Add Model", "Model name" to "X1")
        app.waitFor("X1")
        open(Screen.AdminConfigs.route)
        app.waitFor("X1")
        // Settings are typed as key=value and shown as key: value; for example, dpi=500 becomes
        // dpi: 500.
        addThrough("Add Config", "Config name" to "Pro Aim", "Settings (key=value)" to "dpi=500")
        app.waitFor("dpi: 500")
        open(Screen.AdminSettings.route)
        addThrough("Add Setting", "Setting name" to "Gyro Boost", "Default value" to "60")
        app.waitFor("Default: 60")

        // The same account then walks the user flow and must see the new config and setting
        // listed.
        open(Screen.SensivityCompany.route)
        tap("Acme")
        tap("X1")
        app.waitFor("Pro Aim")
        app.compose.onNode(hasScrollAction()).performScrollToNode(hasText("Gyro Boost"))
    }

    @Test
    fun adminSetsTheSensitivityPrice() {
        app.setRole(app.register("price@test.example"), "admin")
        open(Screen.AdminPricing.route)
        // 20 ৳ is the price shown before any change.
        app.waitFor("20 ৳")
        app.compose.onNodeWithText("নতুন দাম").performTextClearance()
        app.compose.onNodeWithText("নতুন দাম").performTextInput("500")
        tap("দাম সেভ করুন")
        app.waitFor("500 ৳")
        // An exact comparison: the stored price must be 500.0.
        assertEquals(500.0, runBlocking { ConfigRepository().observeSensitivityPrice().first() }, 0.0)
    }

    @Test
    fun adminSeesAUsersRecordedDevice() {
        val player = app.register("player@test.example", name = "Player One")
        // Recorded for another account before the admin signs in; the float 120f must be shown as
        // 120 Hz.
        runBlocking { ConfigRepository().recordUserDeviceSensitivity(player.userId, "Acme X1", 440, 120f).getOrThrow() }
        app.setRole(app.register("devices@test.example"), "admin")
        open(Screen.AdminUserDevices.route)
        app.waitFor("Acme X1")
        app.compose.onNodeWithText("Player One").assertExists()
        app.compose.onNodeWithText("440 DPI • 120 Hz").assertExists()
    }
}
