/*
 * Drives the admin dashboard end to end under Robolectric. Each test seeds accounts and data
 * through TestApp and the repositories, then signs in as an admin with startAsAdmin. It opens one
 * management module and acts on it through Compose semantics. Results are checked both on screen
 * and in the database, read back through FirebaseManager or a repository flow. Where the effect
 * must show for the ordinary user, switchTo closes the admin's activity, signs the user in and
 * launches the app again, so startAsAdmin must have run first to set adminSession.
 */
package com.example.presentation.admin

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.TestApp
import com.example.data.firebase.FirebaseManager
import com.example.data.models.PaymentMethodDto
import com.example.data.models.UserDto
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.PaymentRepository
import com.example.data.repositories.PlanRepository
import com.example.data.repositories.PromoRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The admin screens through the real activity. */
@RunWith(RobolectricTestRunner::class)
class AdminTest {
    @get:Rule val app = TestApp()
    /**
     * Set only by startAsAdmin and closed by switchTo; calling switchTo before startAsAdmin throws
     * because this lateinit property is still unset.
     */
    private lateinit var adminSession: ActivityScenario<MainActivity>

    /** Registers the user Bob and an admin, who is left signed in on the admin dashboard. */
    private fun startAsAdmin(): UserDto {
        val bob = app.register("bob@test.example", name = "Bob")
        // Roles are set on both accounts explicitly, so neither depends on what registration
        // assigns; Bob is returned for later checks and sign-ins.
        app.setRole(bob, "user")
        app.setRole(app.register("boss@test.example", name = "Boss"), "admin")
        adminSession = app.launch()
        // The dashboard text is awaited before clicking Admin, and the module list before
        // returning, so every test starts on Management Modules.
        app.waitFor("Admin • All Access")
        app.compose.onNodeWithText("Admin").performClick()
        app.waitFor("Management Modules")
        return bob
    }

    /**
     * Scrolls the one scrollable container until a node with the text is shown; onNode fails
     * unless exactly one scrollable node exists, and the scroll fails if the text never appears.
     */
    private fun scrollTo(text: String) = app.compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    private fun open(module: String) {
        // Scrolling first lets a module further down the list be found before it is clicked.
        scrollTo(module)
        app.compose.onNodeWithText(module).performClick()
    }

    /**
     * Reads the user's record straight from the database rather than from the screen; the !! makes
     * a missing record fail the test.
     */
    private fun stored(user: UserDto) =
        runBlocking { FirebaseManager.usersRef.child(user.userId).get().await().getValue(UserDto::class.java)!! }

    /**
     * Polls the check for up to 10 000 ms and fails the test if it never returns true.
     */
    private fun waitUntil(check: () -> Boolean) = app.compose.waitUntil(10_000, check)

    /** Ends the admin's session and starts the app again as the user. */
    private fun switchTo(user: UserDto) {
        // The admin activity is closed before signing out, so only the user's activity runs after
        // the new launch.
        adminSession.close()
        app.signOut()
        // Signs in through the repository instead of the login screen; getOrThrow fails the test
        // if the login result is a failure.
        runBlocking { AuthRepository().login(user.email, TestApp.PASSWORD).getOrThrow() }
        app.launch()
    }

    /**
     * Submits a payment of 100 by bKash with TrxID TRX5001 and returns the stored payment, whose
     * id the approval test reuses.
     */
    private fun submitPayment(user: UserDto) =
        runBlocking { PaymentRepository().submitPayment(user.userId, user.name, user.phone, "bKash", "TRX5001", "100").getOrThrow() }

    @Test
    fun approvingAPendingPaymentRaisesTheBalanceOnce() {
        val bob = startAsAdmin()
        // The payment is submitted before the admin opens Payments, so it is already pending in
        // the list.
        submitPayment(bob)
        open("Payments")
        app.waitFor("TrxID: TRX5001")
        app.compose.onNodeWithText("Approve").performClick()
        // Once approved, the payment leaves the pending list, which then shows the empty-category
        // text.
        app.waitFor("No payments in this category")
        assertEquals(100.0, stored(bob).balance, 0.0)
        // A second payment with the same TrxID TRX5001 must not be approvable: approvePayment
        // returns a failure and the balance stays 100.0 rather than 200.0.
        val again = submitPayment(bob)
        runBlocking { assertTrue(PaymentRepository().approvePayment(again.id, bob.userId, "admin").isFailure) }
        assertEquals(100.0, stored(bob).balance, 0.0)
    }

    @Test
    fun rejectingAPaymentKeepsTheReason() {
        val bob = startAsAdmin()
        submitPayment(bob)
        open("Payments")
        app.waitFor("TrxID: TRX5001")
        app.compose.onNodeWithText("Reject").performClick()
        app.compose.onNodeWithText("Reason").performTextInput("Wrong TrxID")
        // The card's button and the dialog's confirm button both read Reject; onLast picks the
        // confirm button.
        app.compose.onAllNodesWithText("Reject").onLast().performClick()
        app.waitFor("No payments in this category")
        // The rejected payment is then looked up under the Rejected tab with its typed reason, and
        // Bob's premiumStatus must read rejected.
        app.compose.onNodeWithText("Rejected").performClick()
        app.waitFor("Reason: Wrong TrxID")
        assertEquals("rejected", stored(bob).premiumStatus)
    }

    @Test
    fun addingBalanceAndAssigningAPlanMakesTheUserPremium() {
        val bob = startAsAdmin()
        open("Users")
        app.waitFor("Revoke Legacy VIP")
        scrollTo("bob@test.example")
        // onLast takes the last Balance button on screen as Bob's; scrolling to his email first
        // brings his card into view.
        app.compose.onAllNodesWithText("Balance").onLast().performScrollTo().performClick()
        app.compose.onNodeWithText("Amount (৳)").performTextInput("75")
        app.compose.onNodeWithText("Add").performClick()
        app.waitFor("Balance: 75 ৳")
        // The Plan button opens a choice of plans; picking Monthly must mark him premium with an
        // expiry later than now.
        app.compose.onAllNodesWithText("Plan").onLast().performScrollTo().performClick()
        app.waitFor("Monthly • 30 দিন")
        app.compose.onNodeWithText("Monthly • 30 দিন").performClick()
        app.waitFor("Premium: ACTIVE")
        assertTrue(stored(bob).planExpiryAt > System.currentTimeMillis())
    }

    @Test
    fun aDisabledUserIsLockedOutAndTheLogListsIt() {
        val bob = startAsAdmin()
        open("Users")
        app.waitFor("Revoke Legacy VIP")
        scrollTo("bob@test.example")
        // Disabling is checked three ways: the DISABLED label, an audit entry naming the action
        // and Bob's email, and Bob being returned to the login screen.
        app.compose.onAllNodesWithText("Disable").onLast().performScrollTo().performClick()
        app.waitFor("DISABLED")
        app.compose.onNodeWithContentDescription("Back").performClick()
        open("Audit Logs")
        app.waitFor("DISABLE_USER")
        app.compose.onNodeWithText("DISABLE_USER bob@test.example").assertExists()
        // The repository login must still succeed for the disabled account, since getOrThrow would
        // fail the test; the lockout is what the app shows after launch, the Forgot Password? link
        // of the login screen.
        switchTo(bob)
        app.waitFor("Forgot Password?")
    }

    @Test
    fun anEditedPaymentMethodIsWhatTheUserSees() {
        // The bkash method is saved before the app starts, so the admin list has one entry;
        // onNodeWithContentDescription fails if there are several Edit buttons.
        runBlocking { PaymentRepository().savePaymentMethod(PaymentMethodDto(id = "bkash", name = "bKash", number = "01800000000")).getOrThrow() }
        val bob = startAsAdmin()
        open("Payment Methods")
        app.compose.onNodeWithContentDescription("Edit").performClick()
        app.compose.onNodeWithText("Number").performTextReplacement("01999999999")
        app.compose.onNodeWithText("Save").performClick()
        app.waitFor("01999999999")
        // After the switch the new number is checked on the user's Add Balance screen, not only in
        // the admin list.
        switchTo(bob)
        app.waitFor("Add Balance")
        app.compose.onNodeWithText("Add Balance").performClick()
        app.waitFor("01999999999")
    }

    @Test
    fun gatewaySettingsAreSavedAndTheConnectionIsTested() {
        app.useGateway()
        startAsAdmin()
        open("Auto Pay Gateway")
        app.waitFor("stand-in-key")
        app.compose.onNodeWithText("BRAND-KEY").performTextReplacement("brand-1")
        app.compose.onNodeWithText("Save Settings").performScrollTo().performClick()
        // The save is confirmed by polling the stored gateway settings until brandKey reads
        // brand-1; the safe call covers a null emission.
        waitUntil { runBlocking { PaymentRepository().observeAutoPayGateway().first()?.brandKey } == "brand-1" }
        app.compose.onNodeWithText("Test Connection").performScrollTo().performClick()
        app.waitFor("OI PAY সার্ভারে কানেক্ট হয়েছে")
    }

    @Test
    fun aPlanIsAddedAndDeleted() {
        startAsAdmin()
        open("Subscription Plans")
        app.waitFor("Monthly")
        // The add button is found as the only node with Button role and neither text nor content
        // description; a second such node would make onNode fail.
        app.compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasNoLabel()).performClick()
        app.compose.onNodeWithText("Plan Name").performTextInput("Gold")
        app.compose.onNodeWithText("Price (৳)").performTextInput("300.5")
        app.compose.onNodeWithText("SAVE").performClick()
        // Only name and price are typed, yet the stored plan has durationDays 30, so the form
        // supplies that value; the price 300.5 is stored exactly while the card shows 300 ৳.
        scrollTo("Gold")
        app.waitFor("300 ৳ • 30 দিন")
        // Re-reads the plans named Gold on each call, so it serves both the single() check and the
        // wait for deletion.
        val gold = { runBlocking { PlanRepository().observePlans().first().filter { it.name == "Gold" } } }
        assertEquals(30 to 300.5, gold().single().let { it.durationDays to it.price })
        // The delete control is the 🗑️ node that shares a parent with the Gold title.
        app.compose.onNode(hasText("🗑️") and hasAnySibling(hasText("Gold"))).performClick()
        waitUntil { gold().isEmpty() }
    }

    /**
     * Matches a node that has neither the Text nor the ContentDescription property, that is, an
     * icon-only control without a description.
     */
    private fun hasNoLabel() = SemanticsMatcher("has no text") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    @Test
    fun aPromoCodeTheAdminCreatesLowersTheUsersPrice() {
        val bob = startAsAdmin()
        open("Promo & Referral")
        app.compose.onNodeWithText("New Promo Code").performClick()
        app.compose.onNodeWithText("Code").performTextInput("save20")
        app.compose.onNodeWithText("Discount").performTextReplacement("20")
        app.compose.onNodeWithText("Save").performClick()
        app.waitFor("SAVE20")
        // The first default plan is quoted with the lower-case code, which the screen lists as
        // SAVE20; a discount of 20 must bring its final price to 120.0.
        val monthly = FirebaseManager.getDefaultPlans()[0]
        val quote = runBlocking { PromoRepository().quote(stored(bob), monthly, "save20").getOrThrow() }
        assertEquals(120.0, quote.finalPrice, 0.0)
    }

    @Test
    fun premiumFeatureSwitchesAreWhatTheUserGets() {
        val bob = startAsAdmin()
        open("Premium Features")
        app.waitFor("GPU Tweaker")
        // No per-tool "Free" checkbox: no tool is free on its own (PremiumTools.isFree).
        app.compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox)).assertCountEquals(0)
        // Switches in screen order: Free for all, then one per feature; GPU Tweaker is the ninth.
        app.compose.onAllNodes(isSwitch())[9].performScrollTo().performClick()
        // Index 9 is clicked first and then index 0: afterwards GPU Tweaker is expected off and
        // Free for all on.
        app.compose.onAllNodes(isSwitch())[0].performScrollTo().performClick()
        app.compose.onNodeWithText("Save").performScrollTo().performClick()
        // Saving is confirmed by waiting until the stored freeForAll is true; only then is
        // gpuTweaker checked.
        waitUntil { runBlocking { PromoRepository().observePremiumFeatures().first().freeForAll } }
        assertFalse(runBlocking { PromoRepository().observePremiumFeatures().first().gpuTweaker })
        // Bob was never given a plan, so seeing Free Premium (Promo) comes from the free-for-all
        // switch.
        switchTo(bob)
        app.waitFor("Free Premium (Promo)")
    }

    /**
     * Matches nodes whose Role is Switch; onAllNodes lists them in semantics tree order, which the
     * indexes above rely on.
     */
    private fun isSwitch() = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)
}

