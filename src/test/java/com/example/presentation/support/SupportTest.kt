/*
 * Exercises support tickets, notifications, support links and theme settings through the launched
 * app and the repositories. Admin screens are reached by openRoute, which sends a notification
 * whose link is the route and opens it from the bell, so the app must already be showing Home.
 * Tests with two accounts run the admin's activity first and close it. They then sign in as the
 * user with signInAs and launch again; signInAs only changes the session.
 */
package com.example.presentation.support

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.TestApp
import com.example.core.navigation.Screen
import com.example.data.models.AppNotificationDto
import com.example.data.models.SupportTicketDto
import com.example.data.models.UserDto
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.ContentRepository
import com.example.ui.theme.AppThemeState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Support links, tickets on both sides, notifications and app settings through the running app. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @get:Rule val app = TestApp()

    /**
     * tap scrolls the node into view before clicking; click does not.
     */
    private fun tap(text: String) = app.compose.onNodeWithText(text).performScrollTo().performClick()
    private fun click(text: String) = app.compose.onNodeWithText(text).performClick()

    /** Opens [route] the way a notification's in-app link does: the bell, then the notification. */
    private fun openRoute(user: UserDto, route: String) {
        // The notification targets only this user, so it shows in that user's bell and not in
        // another account's count.
        runBlocking { ContentRepository().sendNotification(AppNotificationDto(title = "Go $route", link = route, targetUserId = user.userId)).getOrThrow() }
        // Waiting for Add Balance first makes sure Home, with its bell, is showing.
        app.waitFor("Add Balance")
        app.compose.onNodeWithContentDescription("Notifications").performClick()
        app.waitFor("Go $route")
        tap("Go $route")
    }

    private fun signInAs(email: String) {
        app.signOut()
        // The caller must launch the app afterwards, because this only switches the signed-in
        // account.
        runBlocking { AuthRepository().login(email, TestApp.PASSWORD).getOrThrow() }
    }

    private fun newTicket(subject: String) {
        // Path to the form is Support, then My Tickets, then the New Ticket button; Submit is
        // clicked whatever the subject, so the empty-subject test can reuse it.
        tap("SUPPORT")
        app.waitFor("My Tickets")
        tap("My Tickets")
        app.compose.onNodeWithContentDescription("New Ticket").performClick()
        app.compose.onNodeWithText("Subject").performTextInput(subject)
        app.compose.onNodeWithText("Message").performTextInput("Paid twice")
        click("Submit")
    }

    @Test
    fun openedTicketIsListed() {
        app.register("uma@test.example")
        app.launch()
        app.waitFor("Add Balance")
        newTicket("Refund please")
        app.waitFor("OPEN")
        app.compose.onNodeWithText("Refund please").assertExists()
    }

    @Test
    fun emptyTicketSubjectIsRefused() {
        app.register("uma@test.example")
        app.launch()
        app.waitFor("Add Balance")
        newTicket("")
        // An empty subject must show the error text and leave no ticket stored at all.
        app.waitFor("Subject লিখুন")
        assertEquals(0, runBlocking { ContentRepository().observeAllTickets().first() }.size)
    }

    @Test
    fun adminRepliesAndClosesAndTheUserSeesTheReply() {
        val admin = app.register("boss@test.example", name = "Boss")
        val user = app.register("uma@test.example", name = "Uma")
        app.setRole(user, "user")
        // The ticket is created directly, before any app runs, and its id is kept for the user's
        // detail route.
        val id = runBlocking {
            ContentRepository().createTicket(SupportTicketDto(userId = user.userId, userName = "Uma", subject = "Refund", message = "Paid twice")).getOrThrow()
        }
        signInAs("boss@test.example")
        val adminRun = app.launch()
        openRoute(admin, Screen.AdminTickets.route)
        app.waitFor("Refund")
        tap("Refund")
        app.waitFor("Paid twice")
        app.compose.onNodeWithText("Write a reply").performTextInput("Refunded today")
        app.compose.onNodeWithContentDescription("Send").performClick()
        app.waitFor("Status: ANSWERED")
        // Sending the reply must set ANSWERED; closing then offers Reopen, and the user later sees
        // CLOSED.
        click("Close")
        app.waitFor("Reopen")
        // The admin's activity is closed before signing in as Uma, so only one app instance runs.
        adminRun.close()

        signInAs("uma@test.example")
        app.launch()
        // The ticket's detail route is opened the same way, through a notification link.
        openRoute(user, Screen.TicketDetail.createRoute(id))
        app.waitFor("Refunded today")
        app.compose.onNodeWithText("Status: CLOSED").assertExists()
    }

    @Test
    fun adminSendsNotificationUserReadsItAndTheBadgeDrops() {
        val admin = app.register("boss@test.example")
        val user = app.register("uma@test.example")
        app.setRole(user, "user")
        signInAs("boss@test.example")
        val adminRun = app.launch()
        openRoute(admin, Screen.AdminNotifications.route)
        app.waitFor("User ID (blank = everyone)")
        app.compose.onNodeWithText("Title").performTextInput("Eid offer")
        app.compose.onNodeWithText("Body").performTextInput("Half price")
        app.compose.onNodeWithText("User ID (blank = everyone)").performTextInput(user.userId)
        tap("Send")
        // Waits until a stored notification with body Half price exists before leaving the admin
        // session.
        app.compose.waitUntil(10_000) { runBlocking { ContentRepository().observeNotifications().first() }.any { it.body == "Half price" } }
        adminRun.close()

        signInAs("uma@test.example")
        app.launch()
        app.waitFor("Add Balance")
        // The badge must read 1: the openRoute notification earlier targeted the admin, so Uma's
        // only unread one is Eid offer.
        app.compose.onNodeWithText("1").assertExists()
        app.compose.onNodeWithContentDescription("Notifications").performClick()
        app.waitFor("Eid offer")
        tap("Eid offer")
        app.compose.onNodeWithContentDescription("Back").performClick()
        app.waitFor("Add Balance")
        app.compose.onNodeWithText("1").assertDoesNotExist()
    }

    @Test
    fun adminEditsSupportLinksAndTheSupportScreenShowsThem() {
        val admin = app.register("boss@test.example")
        app.launch()
        openRoute(admin, Screen.AdminSupport.route)
        app.waitFor("Telegram link")
        app.compose.onNodeWithText("Email").performTextInput("help@shop.test")
        tap("Save")
        app.compose.onNodeWithContentDescription("Back").performClick()
        // Back from the editor returns to the notifications list, where Go admin_support still
        // shows, so a second Back is needed to reach Home.
        app.waitFor("Go admin_support")
        app.compose.onNodeWithContentDescription("Back").performClick()
        app.waitFor("Add Balance")
        tap("SUPPORT")
        // The saved email must appear on the user-side Support screen.
        app.waitFor("help@shop.test")
    }

    @Test
    fun settingsOpenFromProfileSwitchTheThemeAndGoBack() {
        app.register("uma@test.example")
        app.launch()
        app.waitFor("Add Balance")
        click("Profile")
        app.waitFor("App Settings")
        tap("App Settings")
        app.waitFor("Light")
        // Each choice takes effect at once: mode and isDark are checked right after the tap, with
        // no save step.
        tap("Dark")
        assertEquals(AppThemeState.MODE_DARK to true, AppThemeState.mode to AppThemeState.isDark)
        tap("Light")
        assertEquals(AppThemeState.MODE_LIGHT to false, AppThemeState.mode to AppThemeState.isDark)
        app.compose.onNodeWithContentDescription("Back").performClick()
        app.waitFor("My Orders")
    }
}
