/*
 * Drives the admin content screens through MainActivity, then checks that Home shows what was
 * saved. Each test registers the admin and launches the activity through openAsAdmin, which also
 * opens one dashboard entry. The test then edits through the real UI, waits for the save to
 * settle, and presses back to reach Home. Every step waits for text or idles the Compose rule,
 * because reads and writes finish asynchronously.
 */
package com.example.presentation.admin

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.TestApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** Admin content screens through the running activity; Home shows what the admin saved. */
@RunWith(RobolectricTestRunner::class)
class AdminContentTest {
    /**
     * The TestApp rule provides register, launch, waitFor, signOut and the Compose rule that every
     * step here uses.
     */
    @get:Rule val app = TestApp()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** The first account is the admin: it lands on Home and opens the dashboard's [title]. */
    private fun openAsAdmin(title: String) {
        // The account is registered before launch, and waiting for the Home badge confirms the
        // admin view has loaded before Admin is tapped.
        app.register("admin@test.example", name = "Boss")
        scenario = app.launch()
        app.waitFor("Admin • All Access")
        app.compose.onNodeWithText("Admin").performClick()
        open(title)
    }

    private fun open(title: String) {
        app.waitFor("Admin Control Panel")
        app.compose.waitForIdle()
        // The entry may be off screen in the dashboard's scrolling list, so the first scrollable
        // node is scrolled to it before the click.
        app.compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(title))
        app.compose.onNodeWithText(title).performClick()
        app.compose.waitForIdle()
    }

    /**
     * Each back press goes through the activity's dispatcher and is followed by an idle wait, so
     * the next step sees the settled screen. back(2) leaves the editor and then the dashboard.
     */
    private fun back(times: Int = 1) = repeat(times) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.compose.waitForIdle()
    }

    /** Waits until no node shows [text], e.g. a dialog closed by a finished save. */
    private fun gone(text: String) =
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * This appends text to the field found by its label.
     */
    private fun type(label: String, text: String) = app.compose.onNodeWithText(label).performTextInput(text)

    @Test
    fun officialNoticeAddedByAdminShowsOnHome() {
        openAsAdmin("Official Notice")
        app.compose.onNodeWithContentDescription("Add Notice").performClick()
        type("Notice Text", "Server maintenance at 2 AM")
        app.compose.onNodeWithText("Save").performClick()
        // Waiting for the dialog title to disappear confirms the save finished before the test
        // navigates away.
        gone("Add Notice")
        back(2)
        app.waitFor("Admin • All Access")
        app.waitFor("Server maintenance at 2 AM")
    }

    @Test
    fun homeNoticeEditedByAdminShowsOnHome() {
        openAsAdmin("Notices & Rules")
        // Text replacement swaps out the field's whole current value instead of appending to it.
        app.compose.onNodeWithText("Home Notice").performTextReplacement("Play fair, stay safe")
        // The Save button sits below the fields, so it is scrolled into view first.
        app.compose.onNodeWithText("Save All Notices").performScrollTo().performClick()
        back(2)
        app.waitFor("Admin • All Access")
        app.waitFor("Play fair, stay safe")
    }

    @Test
    fun tournamentVideoAddedByAdminIsListedOnHome() {
        openAsAdmin("Tournament Videos")
        app.compose.onNodeWithContentDescription("Add Video").performClick()
        type("Title", "Finals highlights")
        type("Video URL (e.g. YouTube Link) *", "https://youtu.be/abc123")
        app.compose.onNodeWithText("Save").performClick()
        gone("Add Tournament Video")
        back(2)
        app.waitFor("Finals highlights")
        // No app here opens the link: tapping the video does nothing, and the app keeps running.
        shadowOf(app.context as Application).checkActivities(true)
        // The video is tapped through its OnClick semantics action after scrolling, and the node
        // still existing afterwards shows that Home is still on screen.
        app.compose.onNodeWithText("Finals highlights").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        app.compose.onNodeWithText("Finals highlights").assertExists()
    }

    @Test
    fun aBannerSwitchedOffStaysListedAndCanBeSwitchedBackOn() {
        openAsAdmin("Home Banners")
        app.compose.onNodeWithContentDescription("Add Banner").performClick()
        type("Title", "Old Promo")
        // The only toggle in the add dialog is switched off before saving, so the banner is stored
        // as inactive.
        app.compose.onNode(isToggleable()).performScrollTo().performClick()
        app.compose.onNodeWithText("Save").performClick()
        gone("Add Banner")
        app.waitFor("Inactive")
        // Reopening the banner and toggling again makes it active, and the "Inactive" label then
        // disappears.
        app.compose.onNodeWithText("Old Promo").performClick()
        app.compose.onNode(isToggleable()).performScrollTo().performClick()
        app.compose.onNodeWithText("Save").performClick()
        gone("Inactive")
        back(2)
        app.waitFor("Old Promo")
    }

    @Test
    fun bannerAndHomeCardChangeShowOnHomeAndResetBringsTheDefaultCardBack() {
        openAsAdmin("Home Banners")
        app.compose.onNodeWithContentDescription("Add Banner").performClick()
        type("Title", "Eid Mega Sale")
        app.compose.onNodeWithText("Save").performClick()
        gone("Add Banner")
        back()
        open("Home Cards")
        // The field's label names the default title. The screen has several Save buttons, and the
        // first one saves this card.
        type("Title (default: AUTO SENSITIVITY)", "SMART AIM")
        app.compose.onAllNodesWithText("Save").onFirst().performClick()
        back(2)
        app.waitFor("Eid Mega Sale")
        app.waitFor("SMART AIM")
        app.compose.onNodeWithText("Admin").performClick()
        open("Home Cards")
        app.compose.onNodeWithText("Reset").performClick()
        // Reset clears the custom title. The test waits until "SMART AIM" has gone before leaving.
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText("SMART AIM").fetchSemanticsNodes().isEmpty() }
        back(2)
        // Home falls back to the default card title.
        app.waitFor("AUTO SENSITIVITY")
        app.compose.onNodeWithText("SMART AIM").assertDoesNotExist()
    }
}
