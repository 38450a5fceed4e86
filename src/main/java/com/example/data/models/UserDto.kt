package com.example.data.models

/**
 * Every property has a default, so a no-argument constructor exists and missing fields fall back
 * to empty or zero. createdAt and updatedAt instead take the clock time when each instance is
 * built, not a fixed value, so a record lacking them looks new.
 */
data class UserDto(
    val userId: String = "",
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val role: String = "user",
    val active: Boolean = true,
    val premiumStatus: String = "none",
    val balance: Double = 0.0,
    val unlockedSensitivities: List<String> = emptyList(),
    val detectedDevice: String = "",
    val deviceDpi: Int = 0,
    val deviceRefreshRate: Float = 0f,
    val lastSensitivitySetupTime: Long = 0L,
    // ── Plan tracking ──
    val activePlanId: String = "",
    val activePlanName: String = "",
    val planExpiryAt: Long = 0L,
    val planStartedAt: Long = 0L,
    val planMigrated: Boolean = false,
    // ── Referral system ──
    val referralCode: String = "",        // user's own shareable code
    val referredBy: String = "",           // UID of the person who referred this user
    val referredByCode: String = "",       // referral code this user was referred with
    val firstPlanPurchased: Boolean = false,
    val referralCount: Int = 0,            // how many users this person has referred
    val referralEarnings: Double = 0.0,    // total referral earnings
    val lastActiveAt: Long = 0L,           // millis of the most recent activity
    val removed: Boolean = false,          // soft-delete flag
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
