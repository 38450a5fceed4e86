/*
 * Reads and writes subscription plans and per-user plan state in a Firebase Realtime Database
 * through references held by FirebaseManager. Plans are streamed as a sorted list through a
 * listener-backed Flow, while the suspend functions await each write and return a Result instead
 * of throwing. Purchases and admin grants share one expiry rule: days are added onto the later of
 * the stored planExpiryAt and the current time. Purchases also debit a balance written to three
 * locations, and the planMigrated flag ties admin removal to the legacy migration, which returns
 * early once the flag is set.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.PlanDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class PlanRepository {

    private val plansRef  = FirebaseManager.plansRef
    private val usersRef  = FirebaseManager.usersRef
    private val userBalanceRef = FirebaseManager.userBalanceRef
    /**
     * Milliseconds in one day, 86,400,000; it is a Long so that multiplying by day counts (30 days
     * is 2,592,000,000) does not overflow Int.
     */
    private val oneDayMillis = 24L * 60L * 60L * 1000L

    /**
     * Each collector attaches its own listener, which emits the whole plan list on every change.
     */
    fun observePlans(): Flow<List<PlanDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = snapshot.children
                    .mapNotNull {
                        // Children that cannot be converted to PlanDto are skipped rather than
                        // failing the whole list.
                        try { it.getValue(PlanDto::class.java) } catch (e: Exception) { null }
                    }
                    .sortedBy { it.sortOrder }
                // trySend is used because onDataChange is not a suspend context; a send the
                // channel rejects is dropped.
                trySend(list)
            }
            // A cancelled read emits an empty list rather than closing the flow with an error.
            override fun onCancelled(error: DatabaseError) { trySend(emptyList()) }
        }
        plansRef.addValueEventListener(listener)
        // callbackFlow requires this suspension; removing the listener here stops it from
        // outliving the collector.
        awaitClose { plansRef.removeEventListener(listener) }
    }

    suspend fun addOrUpdatePlan(plan: PlanDto): Result<Unit> = try {
        // A blank planId means a new plan, so push() supplies a key, with a timestamp id if the
        // key is null; the stored copy carries that id, keeping planId equal to its node key.
        val id = plan.planId.ifBlank { plansRef.push().key ?: "plan_${System.currentTimeMillis()}" }
        // setValue replaces the whole node, so fields absent from plan are removed.
        plansRef.child(id).setValue(plan.copy(planId = id)).await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun deletePlan(planId: String): Result<Unit> = try {
        // Users whose activePlanId points at this plan are not changed.
        plansRef.child(planId).removeValue().await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun purchasePlan(
        userId: String,
        plan: PlanDto,
        chargedPrice: Double = plan.price
    ): Result<Long> {
        try {
            // The charge is clamped to 0..plan.price: chargedPrice 150 on a 100 plan charges 100,
            // and -5 charges 0.
            val price = chargedPrice.coerceIn(0.0, plan.price)

            val userSnap = usersRef.child(userId).get().await()
            // Tries the balance as Double, then as Long; a missing balance counts as 0.0.
            val currentBalance = userSnap.child("balance").getValue(Double::class.java)
                ?: userSnap.child("balance").getValue(Long::class.java)?.toDouble() ?: 0.0
            if (currentBalance < price) {
                return Result.failure(Exception(
                    "অপর্যাপ্ত ব্যালেন্স (${currentBalance.toInt()} ৳)। " +
                    "অনুগ্রহ করে ব্যালেন্স টপ-আপ করুন।"
                ))
            }

            // The balance is stored in three places; keep them all in sync.
            val newBalance = currentBalance - price
            // The writes are awaited one at a time; if a later one throws, the earlier ones stay
            // written and a failure is returned.
            usersRef.child(userId).child("balance").setValue(newBalance).await()
            usersRef.child(userId).child("userBalance").setValue(newBalance).await()
            userBalanceRef.child(userId).setValue(newBalance).await()

            val currentExpiry = userSnap.child("planExpiryAt").getValue(Long::class.java) ?: 0L
            val now = System.currentTimeMillis()
            // With 5 days left on a 30-day plan the new expiry is 35 days from now; with an
            // expired plan it is 30 days from now.
            val baseTime = if (currentExpiry > now) currentExpiry else now
            val newExpiry = baseTime + (oneDayMillis * plan.durationDays.toLong())

            val updates = mapOf(
                "activePlanId"   to plan.planId,
                "activePlanName" to plan.name,
                "planExpiryAt"   to newExpiry,
                "planStartedAt"  to now
            )
            // updateChildren writes only these four keys and leaves the user's other fields as
            // they are.
            usersRef.child(userId).updateChildren(updates).await()

            return Result.success(newExpiry)
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    suspend fun restoreDefaultPlans(): Result<Int> = runCatching {
        // Only the node keys are compared, so a default plan whose id already exists is never
        // overwritten, even if it was edited.
        val existing = plansRef.get().await().children.mapNotNull { it.key }.toSet()
        var restored = 0
        FirebaseManager.getDefaultPlans().forEach { plan ->
            if (plan.planId !in existing) {
                plansRef.child(plan.planId).setValue(plan).await()
                restored++
            }
        }
        // 0 when every default plan was already present.
        restored
    }

    suspend fun adminSetExpiry(userId: String, expiryAt: Long, planName: String = ""): Result<Unit> = runCatching {
        // The expiry is set to the exact value given, not extended; the name changes only when
        // non-blank, and activePlanId is left as is.
        val updates = mutableMapOf<String, Any>("planExpiryAt" to expiryAt)
        if (planName.isNotBlank()) updates["activePlanName"] = planName
        usersRef.child(userId).updateChildren(updates).await()
    }

    suspend fun adminExtend(userId: String, days: Int): Result<Long> = runCatching {
        val snap        = usersRef.child(userId).get().await()
        val currentExp  = snap.child("planExpiryAt").getValue(Long::class.java) ?: 0L
        val planName    = snap.child("activePlanName").getValue(String::class.java) ?: ""
        // Same base rule as purchasePlan: 3 days left plus days=7 gives 10 days from now; a
        // negative days value shortens the expiry.
        val base        = maxOf(currentExp, System.currentTimeMillis())
        val newExpiry   = base + (days.toLong() * oneDayMillis)
        usersRef.child(userId).updateChildren(mapOf(
            "planExpiryAt"    to newExpiry,
            "activePlanName"  to planName.ifBlank { "Admin Extended" }
        )).await()
        newExpiry
    }

    /**
     * Admin manual plan removal.
     * Clears every plan-related field from a user so they fall back to Free/no access.
     */
    suspend fun adminRemovePlan(userId: String): Result<Unit> = runCatching {
        // One updateChildren call writes all five fields together.
        usersRef.child(userId).updateChildren(mapOf(
            "planExpiryAt"     to 0L,
            "activePlanId"     to "",
            "activePlanName"   to "",
            "premiumStatus"    to "none",
            // Marks the user as migrated so migrateLegacyPremiumUser skips them.
            "planMigrated"     to true
        )).await()
    }

    /**
     * Revokes plan access, the same way [adminRemovePlan] does, from every non-admin user
     * whose `activePlanId` is `legacy_migration`. Admin accounts are left untouched.
     * Returns the number of users updated.
     */
    suspend fun adminRevokeLegacyPlans(): Result<Int> = runCatching {
        val usersSnap = usersRef.get().await()
        // Reads the entire users node and keeps only the uids that pass both checks.
        val legacyUids = usersSnap.children.filter { userSnap ->
            userSnap.child("activePlanId").getValue(String::class.java) == "legacy_migration" &&
            userSnap.child("role").getValue(String::class.java) != "admin"
        }.mapNotNull { it.key }

        // Removals run one after another; the first failure aborts the rest and fails the result,
        // while users already cleared stay cleared.
        legacyUids.forEach { uid -> adminRemovePlan(uid).getOrThrow() }
        legacyUids.size
    }

    /**
     * Admin manual plan assignment.
     * Adds the plan's durationDays onto the current expiry, or onto now if the plan has
     * already expired. Uses the plan entity's name + durationDays directly.
     */
    suspend fun adminAssignPlan(userId: String, plan: PlanDto): Result<Unit> = try {
        // Same expiry rule as purchasePlan, but no balance is read or debited.
        val snap       = usersRef.child(userId).get().await()
        val currentExp = snap.child("planExpiryAt").getValue(Long::class.java) ?: 0L
        val now        = System.currentTimeMillis()
        val base       = if (currentExp > now) currentExp else now
        val newExpiry  = base + (plan.durationDays.toLong() * oneDayMillis)

        usersRef.child(userId).updateChildren(mapOf(
            "activePlanId"    to plan.planId,
            "activePlanName"  to plan.name,
            "planExpiryAt"    to newExpiry,
            "planStartedAt"   to now
        )).await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * One-time legacy migration check, guarded by the `planMigrated` flag.
     * Marks the user as migrated without assigning any plan or expiry.
     */
    suspend fun migrateLegacyPremiumUser(userId: String): Result<Unit> {
        try {
            val snap = usersRef.child(userId).get().await()
            // A missing flag counts as false, so the user goes through the check.
            if (snap.child("planMigrated").getValue(Boolean::class.java) ?: false) return Result.success(Unit)

            // Never touch admin accounts.
            val role = snap.child("role").getValue(String::class.java) ?: "user"
            if (role == "admin") {
                // Admins are only flagged, so later calls return at the early check above.
                usersRef.child(userId).child("planMigrated").setValue(true).await()
                return Result.success(Unit)
            }

            val premiumStatus = snap.child("premiumStatus").getValue(String::class.java) ?: "none"
            val unlocked = snap.child("unlockedSensitivities").children
                .mapNotNull { it.getValue(String::class.java) }

            val isLegacyPremium = premiumStatus == "active" || unlocked.contains("vip_sensitivity")

            // Every non-admin user is flagged the same way whatever premiumStatus or
            // unlockedSensitivities hold; no plan or expiry is written.
            usersRef.child(userId).child("planMigrated").setValue(true).await()
            return Result.success(Unit)
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }
}
