/*
 * Drives the admin shop and top-up screens through MainActivity, then signs in as the buyer to
 * check what the user sees. Accounts are registered first, and the first one becomes the admin.
 * Orders are created directly through the repositories, and signInAs switches accounts before
 * launch. For the second account, the test closes the running activity before switching and
 * relaunching. Each UI step waits for its text or for an idle moment, because reads and writes
 * finish asynchronously.
 */
package com.example.presentation.admin

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.TestApp
import com.example.data.models.ProductDto
import com.example.data.models.TopUpPackageDto
import com.example.data.models.UserDto
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.PaymentRepository
import com.example.data.repositories.ShopRepository
import com.example.data.repositories.TopUpRepository
import com.example.ui.theme.executeGreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Admin shop and top-up screens through the running activity, and what the user then sees. */
@RunWith(RobolectricTestRunner::class)
class AdminShopTopUpTest {
    @get:Rule val app = TestApp()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** The first account is the admin; [openAsAdmin] lands on Home and opens the dashboard's [title]. */
    private fun openAsAdmin(title: String) {
        // This does not register anyone, so callers must register or sign in first.
        scenario = app.launch()
        app.waitFor("Admin • All Access")
        app.compose.onNodeWithText("Admin").performClick()
        app.waitFor("Admin Control Panel")
        app.compose.waitForIdle()
        // The entry may be off screen, so the dashboard's first scrollable node is scrolled to it.
        app.compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(title))
        app.compose.onNodeWithText(title).performClick()
        app.compose.waitForIdle()
    }

    /**
     * Each back press goes through the activity's dispatcher and is followed by an idle wait.
     * back(2) leaves the editor and then the dashboard.
     */
    private fun back(times: Int = 1) = repeat(times) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.compose.waitForIdle()
    }

    private fun type(label: String, text: String) = app.compose.onNodeWithText(label).performTextInput(text)

    private fun click(text: String) {
        app.waitFor(text)
        // The first match is taken because several nodes can share the text, such as one action
        // button per order.
        val node = app.compose.onAllNodesWithText(text).onFirst()
        runCatching { node.performScrollTo() } // only inside a scrolling column
        node.performClick()
    }

    /**
     * This waits up to 10 seconds until exactly n nodes show the text, which shows an order moving
     * out of the current category.
     */
    private fun count(text: String, n: Int) =
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText(text).fetchSemanticsNodes().size == n }

    /** Registers the admin and then a user with 1000 ৳, who stays signed in. */
    private fun adminAndUser(): UserDto {
        val admin = app.register("admin@test.example", name = "Boss")
        val user = app.register("buyer@test.example", name = "Buyer")
        // The credit goes through the repository, with the admin's id as the acting user.
        runBlocking { PaymentRepository().adminAdjustBalance(user.userId, 1000.0, admin.userId).getOrThrow() }
        return user
    }

    /**
     * signOut comes first so the login replaces the current session. getOrThrow makes a failed
     * login fail the test.
     */
    private fun signInAs(email: String) = runBlocking {
        app.signOut()
        AuthRepository().login(email, TestApp.PASSWORD).getOrThrow()
    }

    @Test
    fun productAddedByAdminIsListedInTheShop() {
        app.register("admin@test.example", name = "Boss")
        openAsAdmin("Gadgets Shop")
        app.compose.onNodeWithContentDescription("Add Product").performClick()
        type("Name", "Gaming Trigger")
        type("Price (৳)", "350")
        click("Save")
        back(2)
        app.waitFor("Admin • All Access")
        app.compose.onNodeWithText("Shop").performClick()
        app.waitFor("Gaming Trigger")
    }

    @Test
    fun packageAddedByAdminIsOfferedOnTopUp() {
        app.register("admin@test.example", name = "Boss")
        openAsAdmin("Top Up Packages")
        app.compose.onNodeWithContentDescription("Add Package").performClick()
        type("Package name", "100 Diamonds")
        type("Price", "95")
        click("Save")
        back(2)
        app.waitFor("Admin • All Access")
        app.compose.onNodeWithText("Top Up").performClick()
        app.waitFor("100 Diamonds")
    }

    @Test
    fun shopOrderMarkedCompletedByAdminReachesTheUser() {
        val user = adminAndUser()
        val shop = ShopRepository()
        runBlocking {
            shop.addOrUpdateProduct(ProductDto(name = "Gaming Trigger", price = 350.0)).getOrThrow()
            // The order is placed without a quantity argument against the only product, so the
            // buyer's 1000 covers the 350 price.
            shop.placeOrder(user.userId, "Buyer", shop.observeProducts().first().single()).getOrThrow()
        }
        // This switches to the admin before launch, so the activity opens with the admin's view.
        signInAs("admin@test.example")
        openAsAdmin("Shop Orders")
        app.waitFor("Gaming Trigger")
        click("COMPLETE")
        // Completing the only order empties the category on screen.
        app.waitFor("No orders in this category")
        // The activity is closed before switching to the buyer and launching again.
        scenario.close()
        signInAs("buyer@test.example")
        app.launch()
        click("Profile")
        click("My Orders")
        app.waitFor("Gaming Trigger")
        app.waitFor("COMPLETED")
        // In the completed colour, not the pending one.
        val layout = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the label's text layout, whose style
        // holds the colour it is drawn in.
        app.compose.onNodeWithText("COMPLETED").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        assertEquals(executeGreen, layout.single().layoutInput.style.color)
    }

    @Test
    fun topUpOrdersDeliveredAndRejectedShowInTheUsersHistory() {
        val user = adminAndUser()
        val topUp = TopUpRepository()
        val pkg = TopUpPackageDto(packageId = "p1", name = "100 Diamonds", price = "95")
        runBlocking {
            topUp.savePackage(pkg).getOrThrow()
            topUp.submitTopUpOrder(user.userId, "Buyer", "017", "111", pkg, "bKash", "TRXA1").getOrThrow()
            // This separates the two submissions by at least 2 ms, so their creation times differ.
            Thread.sleep(2)
            topUp.submitTopUpOrder(user.userId, "Buyer", "017", "222", pkg, "bKash", "TRXB2").getOrThrow()
        }
        signInAs("admin@test.example")
        openAsAdmin("Top-Up Orders")
        app.waitFor("Player UID: 222")
        // The first button on the list marks one order as processing, and the count drops to one
        // remaining button.
        click("MARK PROCESSING")
        count("MARK PROCESSING", 1)
        click("DELIVERED")
        // Once player 222 no longer shows, that order has been delivered and has left this list.
        count("Player UID: 222", 0)
        click("REJECT")
        // The reason field is replaced outright before the rejection is confirmed.
        app.compose.onNodeWithText("Reason").performTextReplacement("Wrong player ID")
        click("CONFIRM REJECTION")
        // Both orders have been handled, so the category is empty.
        app.waitFor("No top-up orders in this category")
        scenario.close()
        signInAs("buyer@test.example")
        app.launch()
        click("Profile")
        click("My Top-Ups")
        // The buyer's history shows the delivered order and the rejected order's reason.
        app.waitFor("DELIVERED")
        app.waitFor("Reason: Wrong player ID")
    }
}
