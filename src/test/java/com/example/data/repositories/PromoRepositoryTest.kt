/*
 * Exercises PromoRepository: promo-code quotes and their rejections, referral codes with the
 * owner's reward, and saving and observing premium features and referral settings. setUp resets
 * and initialises Firebase before building the repository, and each test writes any users it
 * needs. A quote only prices a purchase. recordPurchase is what lets later checks see that the
 * code was used, both the per-user promo limit and the referral reward that claimRewards pays out.
 */
package com.example.data.repositories

import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.PlanDto
import com.example.data.models.PremiumFeaturesDto
import com.example.data.models.PromoCodeDto
import com.example.data.models.ReferralSettingsDto
import com.example.data.models.UserDto
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromoRepositoryTest {
    /**
     * The 150 price is the base for every discount below.
     */
    private val plan = PlanDto(planId = "p30", name = "Monthly", durationDays = 30, price = 150.0)
    private val buyer = UserDto(userId = "u1", name = "U", email = "u@mail.test")
    private lateinit var repo: PromoRepository

    @Before
    fun setUp() {
        FirebaseApp.resetStandIn()
        FirebaseManager.init(ApplicationProvider.getApplicationContext())
        repo = PromoRepository()
    }

    private suspend fun user(uid: String) = FirebaseManager.usersRef.child(uid).get().await().getValue(UserDto::class.java)!!

    @Test
    fun promoQuoteChecksExpiryMinimumAndPerUserLimit() = runBlocking {
        // The code is saved as "save10" but quoted as " Save10 ", and the quote succeeds, so
        // lookup tolerates surrounding spaces and differences in case.
        repo.savePromoCode(PromoCodeDto(code = "save10", discountValue = 10.0)).getOrThrow()
        repo.savePromoCode(PromoCodeDto(code = "OLD", expiresAt = 1L)).getOrThrow()
        repo.savePromoCode(PromoCodeDto(code = "BIG", minPurchase = 500.0)).getOrThrow()
        val quote = repo.quote(buyer, plan, " Save10 ").getOrThrow()
        // discountValue 10 takes 15 off 150, which is 10 percent, leaving 135.
        assertEquals(listOf(15.0, 135.0), listOf(quote.discount, quote.finalPrice))
        // expiresAt 1 is long past, so the quote fails with the expiry message.
        assertEquals("এই Promo code এর মেয়াদ শেষ", repo.quote(buyer, plan, "OLD").exceptionOrNull()?.message)
        // minPurchase 500 exceeds the 150 plan, so the quote fails with a message that names 500.
        assertEquals("এই কোড ব্যবহারে কমপক্ষে 500 ৳ এর Plan লাগবে", repo.quote(buyer, plan, "BIG").exceptionOrNull()?.message)
        repo.recordPurchase(buyer, quote, 0L)
        // Once the purchase is recorded, the same code in upper case is refused for this buyer.
        assertEquals("আপনি এই Promo code আগেই ব্যবহার করেছেন", repo.quote(buyer, plan, "SAVE10").exceptionOrNull()?.message)
    }

    @Test
    fun referralCodeIsAppliedAndItsRewardClaimedOnce() = runBlocking {
        FirebaseManager.usersRef.child("owner").setValue(UserDto(userId = "owner", balance = 5.0)).await()
        FirebaseManager.usersRef.child("u1").setValue(buyer).await()
        // ensureReferralCode returns the code and also stores it on the owner's record.
        val code = repo.ensureReferralCode(user("owner"))
        assertEquals(code, user("owner").referralCode)
        // The lowercased code is accepted and the stored form is returned. Applying it sets the
        // buyer's referredBy to the owner.
        assertEquals(code, repo.applyReferralCode(user("u1"), code.lowercase()).getOrThrow())
        val referee = user("u1")
        assertEquals("owner", referee.referredBy)
        // With an empty promo input, the referred buyer still gets a "referral" quote at 135,
        // which is 15 off 150.
        val quote = repo.quote(referee, plan, "").getOrThrow()
        assertEquals(listOf("referral", 135.0), listOf(quote.source, quote.finalPrice))
        repo.recordPurchase(referee, quote, 0L)
        // The first claim pays 50 and the second pays 0, so a reward is paid once. The owner's
        // balance goes from 5 to 55.
        assertEquals(50.0, repo.claimRewards("owner"), 0.0)
        assertEquals(0.0, repo.claimRewards("owner"), 0.0)
        assertEquals(55.0, user("owner").balance, 0.0)
    }

    @Test
    fun premiumFeaturesAndReferralSettingsAreSavedAndObserved() = runBlocking {
        val features = mutableListOf<PremiumFeaturesDto>()
        val settings = mutableListOf<ReferralSettingsDto>()
        // Unconfined collectors start at once and run until they first suspend, so each one
        // receives the current value before the saves below. Each save then adds one more element.
        val jobs = listOf(
            launch(Dispatchers.Unconfined) { repo.observePremiumFeatures().collect { features += it } },
            launch(Dispatchers.Unconfined) { repo.observeReferralSettings().collect { settings += it } }
        )
        repo.savePremiumFeatures(PremiumFeaturesDto(freeForAll = true, freeTools = listOf("logs"))).getOrThrow()
        repo.saveReferralSettings(ReferralSettingsDto(referrerReward = 75.0)).getOrThrow()
        // The collectors are cancelled before asserting, so the lists stop changing.
        jobs.forEach { it.cancel() }
        // Each flow emits its default first (freeForAll false, referrerReward 50) and then the
        // saved value.
        assertEquals(listOf(false, true), features.map { it.freeForAll })
        assertEquals(listOf("logs"), features.last().freeTools)
        assertEquals(listOf(50.0, 75.0), settings.map { it.referrerReward })
    }
}
