/*
 * Drives the real MainActivity under Robolectric through TestApp, covering the signed-out start,
 * sign-up through the form, the first-account admin rule, the redirect for a pending payment,
 * logout and login, and the wrong-password message. The rule empties the accounts before each
 * test, so the first account registered in a test is the first one in the database. Tests that
 * need an ordinary user register a first account directly and sign it out. Accounts made through
 * AuthRepository stay signed in, so a later launch skips the login screen. Screens are awaited by
 * text through waitFor, never by fixed delays.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import com.example.data.repositories.PaymentRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start, sign-up, sign-in and sign-out through the real activity. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    @get:Rule val app = TestApp()

    /**
     * performTextInput inserts into the field found by its label text, so each field here is typed
     * only once.
     */
    private fun type(label: String, text: String) = app.compose.onNodeWithText(label).performTextInput(text)

    /**
     * Starts on the login screen, opens the sign-up form, fills it and submits it, then returns
     * once the given name is shown, which is the signed-in home screen.
     */
    private fun registerThroughUi(name: String, email: String) {
        app.launch()
        app.waitFor("Forgot Password?")
        app.compose.onNodeWithText("CREATE ACCOUNT").performScrollTo().performClick()
        app.waitFor("Full Name")
        type("Full Name", name)
        type("Email", email)
        type("Phone", "01712345678")
        type("Password", TestApp.PASSWORD)
        // The form's submit button has the same CREATE ACCOUNT text as the login screen's link,
        // and onNodeWithText needs a single match, so only one of the two can be present at this
        // point; the form scrolls, so the button is brought into view first.
        app.compose.onNodeWithText("CREATE ACCOUNT").performScrollTo().performClick()
        app.waitFor(name)
    }

    /**
     * This is an exact-text match, so the header "Admin • All Access" is not counted; only a node
     * whose whole text is "Admin" is counted, giving 1 for the admin and 0 for other users.
     */
    private fun adminTabs() = app.compose.onAllNodesWithText("Admin").fetchSemanticsNodes().size

    @Test
    fun signedOutStartShowsSplashThenLogin() {
        // With the main clock paused the splash cannot move on, so its tag can be asserted;
        // turning autoAdvance back on lets it give way to login.
        app.compose.mainClock.autoAdvance = false
        app.launch()
        app.compose.onNodeWithTag("splash").assertIsDisplayed()
        app.compose.mainClock.autoAdvance = true
        app.waitFor("Forgot Password?")
        app.compose.onNodeWithText("LOGIN").assertIsDisplayed()
    }

    @Test
    fun firstAccountIsAdminAndSeesAdminEntryOnHome() {
        registerThroughUi("Karim", "karim@test.example")
        app.compose.onNodeWithText("Admin • All Access").assertIsDisplayed()
        assertEquals(1, adminTabs())
    }

    @Test
    fun laterAccountLandsOnHomeWithoutAdminEntry() {
        // This throwaway first account takes the admin role, so Rahim is registered as the second
        // account; signing it out makes the UI registration start from login.
        app.register("first@test.example")
        app.signOut()
        registerThroughUi("Rahim", "rahim@test.example")
        app.compose.onNodeWithText("FREE Plan").assertIsDisplayed()
        assertEquals(0, adminTabs())
    }

    @Test
    fun userWithAPendingPaymentIsSentToVerification() {
        app.register("first@test.example")
        val waiting = app.register("waiting@test.example", name = "Waiting")
        // The payment is stored as "trx777" and the screen is expected to show "TRX777", so the ID
        // is displayed upper-cased; since "waiting" is still signed in, the launch goes straight
        // to that screen.
        runBlocking { PaymentRepository().submitPayment(waiting.userId, "Waiting", "017", "bKash", "trx777", "100 ৳").getOrThrow() }
        app.launch()
        app.waitFor("TrxID: TRX777")
        app.compose.onNodeWithText("PENDING").assertIsDisplayed()
    }

    @Test
    fun logOutAndLogInAgain() {
        app.register("sara@test.example", name = "Sara")
        app.launch()
        app.waitFor("Add Balance")
        app.compose.onNodeWithText("Add Balance").performClick()
        app.waitFor("Submit Payment")
        // Logout is tapped from the payment screen, not from home.
        app.compose.onNodeWithContentDescription("Logout").performClick()
        app.waitFor("Forgot Password?")
        type("Email", "sara@test.example")
        type("Password", TestApp.PASSWORD)
        app.compose.onNodeWithText("LOGIN").performScrollTo().performClick()
        app.waitFor("Sara")
    }

    @Test
    fun wrongPasswordShowsTheAppsMessage() {
        app.register("nila@test.example")
        app.signOut()
        app.launch()
        app.waitFor("Forgot Password?")
        type("Email", "nila@test.example")
        type("Password", "wrong-password")
        app.compose.onNodeWithText("LOGIN").performScrollTo().performClick()
        // The test waits for the app's own message text.
        app.waitFor("ভুল পাসওয়ার্ড!")
    }
}
