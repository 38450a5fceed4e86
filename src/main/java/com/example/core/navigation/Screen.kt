/*
 * Lists each navigation destination as a singleton object of a sealed class, and each object
 * carries its route string. Plain screens use a fixed route. Parameterized screens hold a template
 * with brace placeholders and a createRoute helper that fills those segments by string
 * interpolation, so each helper's argument order must match its template's placeholder order.
 * Because the class is sealed, a when over Screen can cover every destination.
 */
package com.example.core.navigation

sealed class Screen(val route: String) {
    object Splash      : Screen("splash")
    object Login       : Screen("login")
    object Register    : Screen("register")
    object Home        : Screen("home")
    object PrayerTimes : Screen("prayer_times")
    object Qibla       : Screen("qibla")
    object Tasbih      : Screen("tasbih")
    object Quran       : Screen("quran")
    object IslamicHub  : Screen("islamic")
    object Plans       : Screen("plans")
    object Payment     : Screen("payment")
    object PaymentVerification : Screen("payment_verification")
    object Zikir       : Screen("zikir")
    object Dua         : Screen("dua")
    object IslamicCalendar  : Screen("islamic_calendar")
    object IslamicVideos : Screen("islamic_videos")
    object Support : Screen("support")
    /**
     * createRoute("x") yields "premium_tool/x", the same shape as the template with the {tool}
     * placeholder replaced.
     */
    object PremiumTool : Screen("premium_tool/{tool}") {
        fun createRoute(tool: String) = "premium_tool/$tool"
    }
    object QuranSurah  : Screen("quran_surah/{surah}/{ayah}") {
        /**
         * The ayah defaults to 1, so createRoute(2) yields "quran_surah/2/1" and the template's
         * second segment is always filled.
         */
        fun createRoute(surah: Int, ayah: Int = 1) = "quran_surah/$surah/$ayah"
    }
    object Notifications : Screen("notifications")
    /**
     * createRoute("42") yields "ticket/42"; this prefix differs from the admin ticket route, so
     * the two id templates stay separate.
     */
    object TicketDetail : Screen("ticket/{id}") {
        fun createRoute(id: String) = "ticket/$id"
    }
    object SupportTickets : Screen("support_tickets")
    object GameLauncher : Screen("game_launcher")
    object AppSettings  : Screen("app_settings")
    object Profile     : Screen("profile")
    object TopUp : Screen("topup")
    /**
     * The amount is interpolated as a plain decimal Int, so createRoute(500) yields
     * "payment_amount/500".
     */
    object PaymentWithAmount : Screen("payment_amount/{amount}") {
        fun createRoute(amount: Int) = "payment_amount/$amount"
    }
    object MyTopUpHistory : Screen("my_topup_history")
    object SensiHub : Screen("sensi_hub")
    object SensivityCompany : Screen("sensivity_company")
    /**
     * Both arguments are inserted as-is with no encoding, so a companyName containing "/" would
     * produce an extra path segment that the two-placeholder template does not describe.
     */
    object SensivityModel : Screen("sensivity_model/{companyId}/{companyName}") {
        fun createRoute(companyId: String, companyName: String) = "sensivity_model/$companyId/$companyName"
    }
    /**
     * The arguments fill the placeholders in template order, so createRoute("c1", "m2", "Pro")
     * yields "sensivity_config/c1/m2/Pro".
     */
    object SensivityConfig : Screen("sensivity_config/{companyId}/{modelId}/{modelName}") {
        fun createRoute(companyId: String, modelId: String, modelName: String) = "sensivity_config/$companyId/$modelId/$modelName"
    }
    /**
     * This route takes the companyId and modelId from the config step plus a configId, in that
     * fixed order.
     */
    object SensivityExecute : Screen("sensivity_execute/{companyId}/{modelId}/{configId}") {
        fun createRoute(companyId: String, modelId: String, configId: String) = "sensivity_execute/$companyId/$modelId/$configId"
    }

    object GadgetsShop : Screen("gadgets_shop")
    object MyOrders : Screen("my_orders")
    // ── Admin ──────────────────────────────────────────────
    object AdminDashboard             : Screen("admin_dashboard")
    object AdminPayments              : Screen("admin_payments")
    object AdminUsers                 : Screen("admin_users")
    object AdminVipUsers              : Screen("admin_vip_users")
    object AdminPlans                 : Screen("admin_plans")
    object AdminPricing               : Screen("admin_pricing")
    object AdminAnnouncements         : Screen("admin_announcements")
    object AdminLogs                  : Screen("admin_logs")
    object AdminNotices               : Screen("admin_notices")

    object AdminVideos                : Screen("admin_videos")

    object AdminIslamic               : Screen("admin_islamic")

    object AdminZikir                 : Screen("admin_zikir")


    object AdminTickets               : Screen("admin_tickets")
    /**
     * This template uses the "admin_ticket" prefix rather than "ticket", so createRoute("7")
     * yields "admin_ticket/7" and never matches TicketDetail's template.
     */
    object AdminTicketDetail          : Screen("admin_ticket/{id}") {
        fun createRoute(id: String) = "admin_ticket/$id"
    }
    object AdminSupport               : Screen("admin_support")
    object AdminModels               : Screen("admin_models")

    object AdminAutoPayGateway        : Screen("admin_autopay_gateway")

    object AdminNotifications         : Screen("admin_notifications")

    object AdminPromo                 : Screen("admin_promo")

    object AdminHomeCards             : Screen("admin_home_cards")

    object AdminShop                  : Screen("admin_shop")

    object AdminShopOrders            : Screen("admin_shop_orders")

    object AdminTopUp                 : Screen("admin_topup")

    object AdminTopUpOrders           : Screen("admin_topup_orders")

    object AdminBanners               : Screen("admin_banners")

    object AdminConfigs               : Screen("admin_configs")

    object AdminCompanies             : Screen("admin_companies")

    object AdminUserDevices           : Screen("admin_user_devices")

    object AdminPaymentMethods        : Screen("admin_payment_methods")
    object AdminPremiumFeatures       : Screen("admin_premium_features")
    object AdminSettings              : Screen("admin_settings")
    object AdminDataManagement        : Screen("admin_data_management")
}
