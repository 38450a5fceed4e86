/*
 * Tests PaymentRepository on a Firebase instance that is reset before each test and seeded with
 * user "u1" holding a balance of 50. The areas are manual payment submission with approval or
 * rejection by TrxID, payment verification through a local OiPayGatewayServer, balance deduction
 * for unlocks, and admin adjustments. user() reads the user node back after each step, so every
 * balance assertion reflects what was written to the database.
 */
package com.example.data.repositories

import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.AutoPayGatewayDto
import com.example.data.models.UserDto
import com.example.data.network.OiPayApi
import com.example.stubs.OiPayGatewayServer
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentRepositoryTest {
    private lateinit var repo: PaymentRepository

    @Before
    fun setUp() {
        FirebaseApp.resetStandIn()
        FirebaseManager.init(ApplicationProvider.getApplicationContext())
        repo = PaymentRepository()
        // Each test starts from a balance of 50.0 for "u1", and the sums below are built on it.
        runBlocking { FirebaseManager.usersRef.child("u1").setValue(UserDto(userId = "u1", balance = 50.0)).await() }
    }

    /**
     * This reads the stored user directly each time and fails the test if the node is missing.
     */
    private suspend fun user() = FirebaseManager.usersRef.child("u1").get().await().getValue(UserDto::class.java)!!

    @Test
    fun manualPaymentIsApprovedOnceForItsTrxIdOrRejected() = runBlocking {
        // The TrxID is given padded and in lower case, and the amount includes a currency sign.
        // Submitting marks the user's premiumStatus as "pending".
        val payment = repo.submitPayment("u1", "U", "017", "bKash", " trx123 ", "100 ৳").getOrThrow()
        assertEquals("pending", user().premiumStatus)
        assertTrue(repo.approvePayment(payment.id, "u1", "admin").isSuccess)
        // Approval credits the 100 parsed from the amount: 50 + 100 = 150.
        assertEquals(150.0, user().balance, 0.0)

        // "TRX123" matches the earlier " trx123 " after trimming and ignoring case, so it counts
        // as the same TrxID.
        val again = repo.submitPayment("u1", "U", "017", "bKash", "TRX123", "100").getOrThrow()
        // A TrxID that was already approved cannot be approved again, so the balance stays at 150.
        assertTrue(repo.approvePayment(again.id, "u1", "admin").isFailure)
        assertEquals(150.0, user().balance, 0.0)
        assertTrue(repo.rejectPayment(again.id, "u1", "admin", "used TrxID").isSuccess)
        // Rejection sets the user's premiumStatus to "rejected" and stores the reason on the
        // payment.
        assertEquals("rejected", user().premiumStatus)
        val byId = repo.observeAllPayments().first().associateBy { it.id }
        assertEquals("approved", byId.getValue(payment.id).status)
        assertEquals("used TrxID", byId.getValue(again.id).rejectionReason)
    }

    @Test
    fun oiPayVerifyThroughTheGatewayGoesToReview() = runBlocking {
        OiPayGatewayServer().use { gateway ->
            repo.saveAutoPayGateway(AutoPayGatewayDto(apiKey = "k", secretKey = "s", brandKey = "b", apiBaseUrl = gateway.apiBaseUrl)).getOrThrow()
            val config = repo.observeAutoPayGateway().first()!!
            // createPayment returns a URL. Its last path segment is used as the transaction id for
            // verification.
            val trx = OiPayApi.createPayment(config, "U", "u@mail.test", 200.0, "ref1", "u1").getOrThrow().substringAfterLast('/')
            val outcome = repo.verifyOiPayTransaction("u1", "U", "017", "u@mail.test", trx, 200.0, "ref1", "", true).getOrThrow()
            // The cast fails the test if verification gave any outcome other than UnderReview.
            outcome as PaymentRepository.VerifyOutcome.UnderReview
            // The gateway still reports the payment as pending, so the outcome carries this
            // localized reason.
            assertEquals("OI PAY তে পেমেন্টটি এখনো Pending — কিছুক্ষণ পর আবার Verify করুন", outcome.reason)
            assertEquals("pending", repo.observeUserLatestPayment("u1").first()?.status)
            // A payment under review credits nothing, so the balance stays at the seeded 50.
            assertEquals(50.0, user().balance, 0.0)
        }
    }

    @Test
    fun deductAndAdminAdjustBalance() = runBlocking {
        // Deducting 30 from 50 returns the new balance of 20 and adds "vip" to the user's unlocked
        // sensitivities.
        assertEquals(20.0, repo.deductUserBalance("u1", 30.0, "vip").getOrThrow(), 0.0)
        assertEquals(listOf("vip"), user().unlockedSensitivities)
        // A second deduction of 30 would take 20 below zero, so it fails.
        assertTrue(repo.deductUserBalance("u1", 30.0).isFailure)
        // The admin adjustment adds 5 to the remaining 20, giving 25.
        assertEquals(25.0, repo.adminAdjustBalance("u1", 5.0, "admin").getOrThrow(), 0.0)
        // The same balance is also written under userBalanceRef for this user.
        assertEquals(25.0, FirebaseManager.userBalanceRef.child("u1").get().await().getValue(Double::class.java)!!, 0.0)
    }
}
