/*
 * Drives PlanRepository against the database that FirebaseManager opens, covering the plan
 * catalogue, user purchases and admin plan changes. Before each test, setUp calls
 * FirebaseApp.resetStandIn and then FirebaseManager.init, in that order. It then builds the
 * repository and writes user u1 with a balance of 200. The user helper rereads u1 from usersRef
 * after each step, so the assertions compare the stored fields with the values the repository
 * returns.
 */
package com.example.data.repositories

import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.PlanDto
import com.example.data.models.UserDto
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
class PlanRepositoryTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. It is used to measure expiry
     * offsets.
     */
    private val day = 24L * 60 * 60 * 1000
    /**
     * Price 150 against the starting balance of 200: one full-price purchase leaves 50, which is
     * too little for a second one.
     */
    private val plan = PlanDto(planId = "p30", name = "Monthly", durationDays = 30, price = 150.0)
    private lateinit var repo: PlanRepository

    @Before
    fun setUp() {
        FirebaseApp.resetStandIn()
        FirebaseManager.init(ApplicationProvider.getApplicationContext())
        repo = PlanRepository()
        runBlocking { FirebaseManager.usersRef.child("u1").setValue(UserDto(userId = "u1", balance = 200.0)).await() }
    }

    /**
     * The !! makes the test fail at once if u1 is no longer stored.
     */
    private suspend fun user() = FirebaseManager.usersRef.child("u1").get().await().getValue(UserDto::class.java)!!

    @Test
    fun catalogueIsSeededEditedAndRestored() = runBlocking {
        FirebaseManager.seedInitialDataIfEmpty()
        val defaults = FirebaseManager.getDefaultPlans()
        // The six plans the admin's "Add Default Plans" message names, price rising with duration.
        assertEquals(listOf(30, 60, 90, 150, 180, 365), defaults.map { it.durationDays })
        // Sorting by price leaves the list unchanged, so the defaults already come in ascending
        // price order.
        assertEquals(defaults.sortedBy { it.price }, defaults)
        assertEquals(defaults.map { it.planId }, repo.observePlans().first().map { it.planId })
        repo.deletePlan(defaults[0].planId).getOrThrow()
        repo.addOrUpdatePlan(PlanDto(name = "Custom", price = 10.0, sortOrder = 9)).getOrThrow()
        // One default was deleted and one custom plan was added, so restoring puts back only the
        // missing plan and returns 1. The custom plan stays and is listed after the defaults.
        assertEquals(1, repo.restoreDefaultPlans().getOrThrow())
        assertEquals(defaults.map { it.name } + "Custom", repo.observePlans().first().map { it.name })
    }

    @Test
    fun purchaseTakesTheBalanceAndExtendsTheExpiry() = runBlocking {
        val first = repo.purchasePlan("u1", plan).getOrThrow()
        // The first expiry must fall within one minute before now plus 30 days, which allows for
        // the time between the purchase and this check.
        assertTrue(first - System.currentTimeMillis() in 30 * day - 60_000..30 * day)
        assertEquals(50.0, user().balance, 0.0)
        // A second full-price purchase fails because the remaining 50 is less than 150.
        assertTrue(repo.purchasePlan("u1", plan).isFailure)
        // With chargedPrice 50 the purchase succeeds and the expiry grows from the previous
        // expiry, not from now, by 30 days. The balance drops from 50 to 0.
        assertEquals(first + 30 * day, repo.purchasePlan("u1", plan, chargedPrice = 50.0).getOrThrow())
        assertEquals("Monthly", user().activePlanName)
        assertEquals(0.0, user().balance, 0.0)
    }

    @Test
    fun adminAssignsExtendsAndRemovesAPlan() = runBlocking {
        repo.adminAssignPlan("u1", plan).getOrThrow()
        val assigned = user().planExpiryAt
        assertEquals("p30", user().activePlanId)
        // adminExtend by 3 adds 3 * day to the expiry that adminAssignPlan set, and it returns the
        // new expiry.
        assertEquals(assigned + 3 * day, repo.adminExtend("u1", 3).getOrThrow())
        repo.adminRemovePlan("u1").getOrThrow()
        val removed = user()
        // Removing the plan resets the expiry to 0, the plan name to empty and the premium status
        // to "none", and it sets planMigrated.
        assertEquals(listOf(0L, "", "none"), listOf(removed.planExpiryAt, removed.activePlanName, removed.premiumStatus))
        assertTrue(removed.planMigrated)
    }
}
