package com.example.data.models

/**
 * Every field has a default, so a no-argument constructor exists; createdAt reads the clock at
 * construction.
 */
data class ReferralRewardDto(
    val referrerId: String = "",   // যে ব্যক্তি কোড দিয়েছে
    val refereeId: String = "",    // যে ব্যক্তি কোড ব্যবহার করেছে (নতুন ইউজার)
    val refereeName: String = "",
    val refereeEmail: String = "",
    val planName: String = "",     // সে যে প্ল্যান কিনেছে
    val amount: Double = 0.0,
    val claimed: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val claimedAt: Long = 0L
)
