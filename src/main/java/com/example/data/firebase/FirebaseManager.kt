package com.example.data.firebase

import android.content.Context
import com.example.data.models.PlanDto
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

/**
 * The app's one entry to Firebase: the application context, Auth, the Realtime Database and the
 * reference of each top-level node the repositories use.
 */
object FirebaseManager {

    var appContext: Context? = null
        private set

    val auth: FirebaseAuth get() = FirebaseAuth.getInstance(FirebaseApp.getInstance())
    val database: FirebaseDatabase get() = FirebaseDatabase.getInstance()

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
        FirebaseApp.getInstance()
    }

    private fun node(name: String): DatabaseReference = database.reference.child(name)

    val usersRef get() = node("users")
    val userBalanceRef get() = node("userBalance")
    val paymentsRef get() = node("payments")
    val paymentMethodsRef get() = node("payment_methods")
    val usedTrxRef get() = node("used_trx")
    val autoPayGatewayRef get() = node("autopay_gateway")
    val plansRef get() = node("plans")
    val planPurchasesRef get() = node("plan_purchases")
    val promoCodesRef get() = node("promo_codes")
    val promoUsagesRef get() = node("promo_usages")
    val referralCodesRef get() = node("referral_codes")
    val referralRewardsRef get() = node("referral_rewards")
    val referralSettingsRef get() = node("referral_settings")
    val premiumFeaturesRef get() = node("premium_features")
    val companiesRef get() = node("companies")
    val modelsRef get() = node("mobile_models")
    val configsRef get() = node("sensivity_configs")
    val settingsRef get() = node("dynamic_settings")
    val adminNoticesRef get() = node("AdminNotices")
    val topupRef get() = node("topup_packages")
    val topUpOrdersRef get() = node("topup_orders")
    val videosRef get() = node("tournament_videos")
    val noticesRef get() = node("notices")
    val officialNoticesRef get() = node("official_notices")
    val supportRef get() = node("support")
    val historyRef get() = node("setup_history")
    val logsRef get() = node("admin_logs")
    val productsRef get() = node("products")
    val ordersRef get() = node("orders")
    val zikirRef get() = node("zikir_images")
    val pricingRef get() = node("pricing")
    val bannersRef get() = node("banners")
    val homeCardsRef get() = node("home_cards")
    val notificationsRef get() = node("notifications")
    val ticketsRef get() = node("tickets")
    val islamicContentRef get() = node("islamic_content")
    val prayerSettingsRef get() = node("prayer_settings")

    /** The plans the catalogue starts with, keyed by their fixed ids. */
    fun getDefaultPlans(): List<PlanDto> = listOf(
        PlanDto("plan_monthly", "Monthly", 30, 150.0, "30 days of premium access", listOf("All premium tools"), sortOrder = 1),
        PlanDto("plan_2months", "2 Months", 60, 280.0, "60 days of premium access", listOf("All premium tools"), sortOrder = 2),
        PlanDto("plan_quarterly", "Quarterly", 90, 400.0, "90 days of premium access", listOf("All premium tools"), sortOrder = 3),
        PlanDto("plan_5months", "5 Months", 150, 650.0, "150 days of premium access", listOf("All premium tools"), sortOrder = 4),
        PlanDto("plan_half_yearly", "Half-Yearly", 180, 750.0, "180 days of premium access", listOf("All premium tools"), sortOrder = 5),
        PlanDto("plan_yearly", "Yearly", 365, 1400.0, "365 days of premium access", listOf("All premium tools"), sortOrder = 6)
    )

    /** Writes the default plans when the database holds no plans yet. */
    suspend fun seedInitialDataIfEmpty() {
        if (plansRef.get().await().exists()) return
        getDefaultPlans().forEach { plansRef.child(it.planId).setValue(it).await() }
    }
}
