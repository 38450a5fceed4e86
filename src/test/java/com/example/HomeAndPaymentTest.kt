/*
 * Robolectric tests that seed accounts, balances and payment methods through the repositories and
 * launch the app through the TestApp rule. They then drive the Compose UI by its visible text,
 * always waiting for a label before acting on it. Assertions check either what the screen shows or
 * what Robolectric's shadows recorded, such as posted notifications or the activity the app
 * started.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import com.example.data.models.AppNotificationDto
import com.example.data.models.PaymentMethodDto
import com.example.data.repositories.ContentRepository
import com.example.data.repositories.PaymentRepository
import com.example.ui.theme.AppThemeState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home and adding balance through the real activity. */
@RunWith(RobolectricTestRunner::class)
class HomeAndPaymentTest {
    @get:Rule val app = TestApp()

    @Test
    fun homeShowsGreetingBalanceAndServices() {
        val user = app.register("rahim@test.example", name = "Rahim")
        // The balance is credited before launch, so Home shows it on first render; 250.0 is
        // expected as 250, with no decimals.
        runBlocking { PaymentRepository().adminAdjustBalance(user.userId, 250.0, user.userId).getOrThrow() }
        app.launch()
        app.waitFor("Rahim")
        app.compose.onNodeWithText("250 ৳").assertIsDisplayed()
        app.compose.onNodeWithText("TOP UP").assertExists()
        app.compose.onNodeWithText("AL-QURAN").assertExists()
    }

    @Test
    fun premiumUserSeesTheRunningPlanOnHome() {
        // Registered first so that the premium account is not the first one registered.
        app.register("first@test.example")
        app.makePremium(app.register("vip@test.example", name = "Vip"))
        app.launch()
        app.waitFor("Premium Active")
        app.compose.onNodeWithText("Monthly", substring = true).assertIsDisplayed()
    }

    @Test
    fun themeToggleOnHomeSwitchesTheTheme() {
        app.register("dark@test.example")
        app.launch()
        app.waitFor("Add Balance")
        val before = AppThemeState.isDark
        app.compose.onNodeWithContentDescription("Toggle Theme").performClick()
        app.compose.waitForIdle()
        // Both the flag and the stored mode name must flip; for example, dark before gives light
        // after.
        assertEquals(!before, AppThemeState.isDark)
        assertEquals(if (before) "light" else "dark", AppThemeState.mode)
    }

    @Test
    fun newNotificationForTheUserIsShownAsALocalAlert() {
        // Granted before launch so the app may post notifications; the NotificationManager shadow
        // then records what was posted.
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val user = app.register("alert@test.example")
        app.launch()
        app.waitFor("Add Balance")
        Thread.sleep(5)
        // Sent only after the app is running, so the alert must come from the live app rather than
        // from data present at start.
        runBlocking { ContentRepository().sendNotification(AppNotificationDto(title = "Eid offer", targetUserId = user.userId)).getOrThrow() }
        app.compose.waitForIdle()
        val shown = shadowOf(app.context.getSystemService(NotificationManager::class.java)).allNotifications
        // A list comparison, so exactly one notification, with this title, must have been posted.
        assertEquals(listOf("Eid offer"), shown.map { it.extras.getString(Notification.EXTRA_TITLE) })
    }

    @Test
    fun manualPaymentIsRefusedWithoutTrxIdThenPendingOnVerification() {
        app.register("pay@test.example")
        runBlocking { PaymentRepository().savePaymentMethod(PaymentMethodDto(id = "bkash", name = "bKash", number = "01800000000")).getOrThrow() }
        app.launch()
        app.waitFor("Add Balance")
        app.compose.onNodeWithText("Add Balance").performClick()
        app.waitFor("bKash")
        app.compose.onNodeWithText("Amount (৳)").performTextInput("500")
        app.compose.onNodeWithText("bKash").performScrollTo().performClick()
        // The TrxID field is still empty here, so this submit must stop at the validation message
        // waited for next.
        app.compose.onNodeWithText("Submit Payment").performScrollTo().performClick()
        app.waitFor("সঠিক Transaction ID দিন")
        app.compose.onNodeWithText("TrxID").performScrollTo().performTextInput("trx12345")
        app.compose.onNodeWithText("Submit Payment").performScrollTo().performClick()
        app.waitFor("PENDING")
        // Entered in lower case and shown in upper case, so the ID is upper-cased before it is
        // stored or shown.
        app.compose.onNodeWithText("TrxID: TRX12345").assertIsDisplayed()
    }

    @Test
    fun gatewayCheckoutIsVerifiedThroughTheStandInAndLeftForReview() {
        app.register("gateway@test.example")
        app.useGateway()
        val scenario = app.launch()
        app.waitFor("Add Balance")
        app.compose.onNodeWithText("Add Balance").performClick()
        app.waitFor("Pay with")
        app.compose.onNodeWithText("Amount (৳)").performTextInput("300")
        app.compose.onNodeWithText("Pay with", substring = true).performScrollTo().performClick()
        app.waitFor("Verify Payment")
        var checkoutUrl = ""
        // The checkout link is read from the intent the app started. Its last path segment is used
        // as the gateway transaction ID; for example, a link ending in /abc123 gives abc123.
        scenario.onActivity { checkoutUrl = shadowOf(it).nextStartedActivity.dataString.orEmpty() }
        app.compose.onNodeWithText("Gateway TrxID or return link").performScrollTo()
            .performTextInput(checkoutUrl.substringAfterLast('/'))
        app.compose.onNodeWithText("Verify Payment").performScrollTo().performClick()
        app.waitFor("PENDING")
        // Verification leaves the payment PENDING with the entered amount rather than crediting it
        // at once.
        app.compose.onNodeWithText("Amount: 300 ৳").assertIsDisplayed()
    }
}
