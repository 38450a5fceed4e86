/*
 * Carries the referral program's settings: the referrer's reward, the new user's discount percent,
 * the minimum plan price and a display message.
 */
package com.example.data.models

/**
 * Every field has a default, so it can be built with no arguments; updatedAt then takes the time
 * of construction.
 */
data class ReferralSettingsDto(
    val enabled: Boolean = true,
    val referrerReward: Double = 50.0,
    val refereeDiscountPercent: Double = 10.0, // নতুন ইউজারের ডিসকাউন্ট (%)
    val minPlanPrice: Double = 0.0,
    val message: String = "বন্ধুকে আপনার রেফার কোড দিন — বন্ধু প্রথম Plan এ ডিসকাউন্ট পাবে, আর আপনি পাবেন বোনাস ব্যালেন্স!",
    val updatedAt: Long = System.currentTimeMillis()
)
