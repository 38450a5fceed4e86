/*
 * Tests plans, promo codes, referral codes, top-up orders and shop orders through the real
 * activity. Plans, promo codes, packages, payment methods and products are seeded through the
 * app's repositories, and results are read back from the user's record in the database. Most tests
 * start with user(), which registers an admin and then a second, signed-in user who may receive
 * credit from the admin. click waits for the text and picks the first clickable match. scrollTo
 * moves lazy lists, because items that are not composed cannot be found by text. Balance changes
 * are awaited by polling the stored record for up to ten seconds.
 */
package com.example

import android.content.Context
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.data.firebase.FirebaseManager
import com.example.data.models.PaymentMethodDto
import com.example.data.models.PlanDto
import com.example.data.models.ProductDto
import com.example.data.models.PromoCodeDto
import com.example.data.models.TopUpPackageDto
import com.example.data.models.UserDto
import com.example.data.repositories.PaymentRepository
import com.example.data.repositories.PlanRepository
import com.example.data.repositories.PromoRepository
import com.example.data.repositories.ShopRepository
import com.example.data.repositories.TopUpRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Plans, referral, top-up and gadget orders through the real activity. */
@RunWith(RobolectricTestRunner::class)
class UserCommerceTest {
    @get:Rule val app = TestApp()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24L * 60 * 60 * 1000

    /** An admin, then a signed-in user whom the admin credits [balance]. */
    private fun user(balance: Double): UserDto {
        // The admin is registered first; the user, registered second, is the account left signed
        // in.
        val admin = app.register("admin@test.example")
        val user = app.register("user@test.example")
        // A balance of 0 skips the credit; the adjustment is recorded against the admin's id.
        if (balance > 0) runBlocking { PaymentRepository().adminAdjustBalance(user.userId, balance, admin.userId).getOrThrow() }
        return user
    }

    /**
     * The !! fails the test at once if the record is missing.
     */
    private fun stored(user: UserDto) =
        runBlocking { FirebaseManager.usersRef.child(user.userId).get().await().getValue(UserDto::class.java)!! }

    private fun click(text: String) {
        app.waitFor(text)
        // Requiring a click action skips plain labels that share the text; onFirst picks one when
        // several buttons match.
        val node = app.compose.onAllNodes(hasText(text) and hasClickAction()).onFirst()
        runCatching { node.performScrollTo() } // only inside a scrolling list
        node.performClick()
    }

    /**
     * performTextReplacement overwrites the field, so the later "bc9876" replaces "bc#98" instead
     * of being appended to it.
     */
    private fun type(label: String, text: String) = app.compose.onNodeWithText(label).performTextReplacement(text)

    private fun waitUntil(check: () -> Boolean) = app.compose.waitUntil(10_000, check)

    /** Scrolls the lazy list that holds [inList] until [text] is composed. */
    private fun scrollTo(text: String, inList: String) {
        app.waitFor(inList)
        // The list is found as the scrollable node with a descendant showing inList, which is why
        // inList must already be composed.
        app.compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText(inList))).performScrollToNode(hasText(text))
    }

    private fun openPlans() {
        // The price of 50 is what "Confirm (50 ৳)" and the balance drop from 100 to 50 rely on.
        runBlocking { PlanRepository().addOrUpdatePlan(PlanDto("p7", "Weekly", 7, 50.0)).getOrThrow() }
        app.launch()
        click("View Plans")
        scrollTo("Buy Now", "FREE")
        click("Buy Now")
    }

    @Test
    fun buyAPlanThenRenewItWithAPromoCode() {
        val user = user(100.0)
        runBlocking { PromoRepository().savePromoCode(PromoCodeDto(code = "SAVE20", discountType = "flat", discountValue = 20.0)).getOrThrow() }
        openPlans()
        // Balance 100 − 50 = 50.
        click("Confirm (50 ৳)")
        waitUntil { stored(user).balance == 50.0 }
        scrollTo("Renew / Change", "Weekly")
        click("Renew / Change")
        // The code is typed in lower case while it is stored as "SAVE20", and the usage is later
        // counted under "SAVE20", so the test expects a case-insensitive match.
        type("প্রোমো কোড (ঐচ্ছিক)", "save20")
        click("প্রয়োগ")
        // A flat discount of 20 on 50 gives 30; the balance becomes 50 − 30 = 20.
        click("Confirm (30 ৳)")
        waitUntil { stored(user).balance == 20.0 }
        val renewed = stored(user)
        assertEquals(20.0, renewed.balance, 0.0)
        // The renewal is expected to add another term to the existing expiry: 7 + 7 = 14 days from
        // now, with up to one minute allowed for the test's own run time.
        assertTrue(renewed.planExpiryAt - System.currentTimeMillis() in 14 * day - 60_000..14 * day)
        // Exactly one usage is recorded for the code.
        assertEquals(1, runBlocking { PromoRepository().observeAllPromoUsages().first()["SAVE20"]?.size })
    }

    @Test
    fun shortBalanceGoesToAddTheShortfall() {
        user(20.0)
        openPlans()
        click("ব্যালেন্স রিচার্জ")
        app.waitFor("Submit Payment")
        // Balance 20 against the price of 50 leaves a shortfall of 30, which is expected prefilled
        // in an editable field on the payment screen.
        app.compose.onNode(hasSetTextAction() and hasText("30")).assertExists()
    }

    @Test
    fun applyAFriendsReferralCode() {
        val friend = app.register("friend@test.example")
        // The friend's code is taken before the user registers, so the user is the account left
        // signed in.
        val code = runBlocking { PromoRepository().ensureReferralCode(friend) }
        val user = app.register("user@test.example")
        app.launch()
        click("Profile")
        app.waitFor("আমার রেফার কোড")
        // onNode with a single matcher needs exactly one text field on the profile screen.
        app.compose.onNode(hasSetTextAction()).performScrollTo().performTextInput(code)
        click("Apply")
        app.waitFor("আপনি রেফার কোড $code ব্যবহার করেছেন")
        assertEquals(friend.userId, stored(user).referredBy)
    }

    @Test
    fun orderATopUpAndSeeItInMyTopUps() {
        user(0.0)
        runBlocking {
            TopUpRepository().savePackage(TopUpPackageDto(name = "60 UC", price = "95")).getOrThrow()
            PaymentRepository().savePaymentMethod(PaymentMethodDto(id = "bkash", name = "bKash", number = "01800000000")).getOrThrow()
        }
        app.launch()
        click("Top Up")
        click("60 UC")
        type("PUBG Player UID", "5123456789")
        scrollTo("TrxID", "PUBG Player UID")
        type("TrxID", "bc#98")
        click("CONFIRM ORDER")
        // The app rejects "bc#98" with this toast.
        assertEquals("Please enter a valid Transaction ID", ShadowToast.getTextOfLatestToast())
        type("TrxID", "bc9876")
        click("CONFIRM ORDER")
        // The order counts as submitted once the form and its CONFIRM ORDER button are gone.
        waitUntil { app.compose.onAllNodes(hasText("CONFIRM ORDER")).fetchSemanticsNodes().isEmpty() }
        click("Profile")
        click("My Top-Ups")
        // The test never sets a server, so "Global" comes from the form itself.
        app.waitFor("UID: 5123456789 • Server: Global")
        app.compose.onNodeWithText("PENDING").assertExists()
    }

    @Test
    fun orderAGadgetFromTheBalanceAndSeeItInMyOrders() {
        val user = user(150.0)
        runBlocking { ShopRepository().addOrUpdateProduct(ProductDto(name = "Gaming Trigger", price = 120.0, stock = 5)).getOrThrow() }
        app.launch()
        click("Shop")
        click("Buy")
        type("District", "Dhaka")
        type("Address", "House 1, Road 2")
        click("Confirm Order")
        // 150 − 120 leaves 30.
        waitUntil { stored(user).balance == 30.0 }
        // The delivery details are remembered, so the second order is refused for the balance alone.
        click("Buy")
        app.waitFor("আপনার ব্যালেন্স: 30 ৳")
        click("Confirm Order")
        // A balance of 30 is below the price of 120, so the second order is refused.
        assertEquals("ব্যালেন্স কম", ShadowToast.getTextOfLatestToast())
        // The district typed for the first order is stored in the shop_address preferences.
        assertEquals("Dhaka", app.context.getSharedPreferences("shop_address", Context.MODE_PRIVATE).getString("district", null))
        click("Cancel")
        app.compose.onNodeWithContentDescription("Back").performClick()
        click("Profile")
        click("My Orders")
        app.waitFor("Gaming Trigger")
        app.compose.onNodeWithText("Qty 1 • 120 ৳").assertExists()
        app.compose.onNodeWithText("PENDING").assertExists()
    }
}
