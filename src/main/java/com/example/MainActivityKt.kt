package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.example.core.navigation.Screen
import com.example.presentation.common.AuthSessionViewModel

// Registers every destination of the app's NavHost graph.
fun registerAppRoutes(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    navGraphBuilder: NavGraphBuilder
) {
    // Each lambda runs with the AnimatedContentScope as its receiver, which is passed on as this.
    // `it` is the NavBackStackEntry that holds the parsed route arguments. Most destinations also
    // share the one AuthSessionViewModel passed in here, so they all see the same session state.
    navGraphBuilder.composable(Screen.Splash.route) {
        splashScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.Login.route) {
        loginScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.Register.route) {
        registerScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.Payment.route) {
        paymentScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.PaymentVerification.route) {
        paymentVerificationScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.Home.route) {
        homeScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.SensivityCompany.route) {
        sensivityCompanyScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    // companyId has no default, so every navigation to this destination must supply it or the
    // route will not match. companyName has a default and may be left out.
    navGraphBuilder.composable(
        Screen.SensivityModel.route,
        arguments = listOf(
            navArgument("companyId") { type = NavType.StringType },
            navArgument("companyName") { type = NavType.StringType; defaultValue = "" }
        )
    ) {
        // This destination and the other model/config screens get no session view model. They work
        // only from the navController and the arguments in the back stack entry.
        sensivityModelScreen(this, navController, it)
    }
    // companyId and modelId are required and modelName has a default. Each name must match a
    // placeholder in Screen.SensivityConfig.route exactly, or the value never reaches the back
    // stack entry's arguments.
    navGraphBuilder.composable(
        Screen.SensivityConfig.route,
        arguments = listOf(
            navArgument("companyId") { type = NavType.StringType },
            navArgument("modelId") { type = NavType.StringType },
            navArgument("modelName") { type = NavType.StringType; defaultValue = "" }
        )
    ) {
        sensivityConfigScreen(this, navController, it)
    }
    // All three ids are required and have no default. A caller must carry companyId and modelId
    // forward from the model and config steps, as well as configId.
    navGraphBuilder.composable(
        Screen.SensivityExecute.route,
        arguments = listOf(
            navArgument("companyId") { type = NavType.StringType },
            navArgument("modelId") { type = NavType.StringType },
            navArgument("configId") { type = NavType.StringType }
        )
    ) {
        sensivityExecuteScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.TopUp.route) {
        topUpScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.Support.route) {
        supportScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.Profile.route) {
        profileScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.GadgetsShop.route) {
        gadgetsShopScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.Zikir.route) {
        zikirScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminDashboard.route) {
        adminDashboardScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminPayments.route) {
        adminPaymentsScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminUsers.route) {
        adminUsersScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminPaymentMethods.route) {
        adminPaymentMethodsScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminAutoPayGateway.route) {
        adminAutoPayGatewayScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminUserDevices.route) {
        adminUserDevicesScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminCompanies.route) {
        adminCompaniesScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminModels.route) {
        adminModelsScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminConfigs.route) {
        adminConfigsScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminSettings.route) {
        adminSettingsScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminNotices.route) {
        adminNoticesScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminVideos.route) {
        adminVideosScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminSupport.route) {
        adminSupportScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminLogs.route) {
        adminLogsScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminShop.route) {
        adminShopScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminZikir.route) {
        adminZikirScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminAnnouncements.route) {
        adminAnnouncementsScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminPricing.route) {
        adminPricingScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminTopUp.route) {
        adminTopUpScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminDataManagement.route) {
        adminDataManagementScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminPlans.route) {
        adminPlansScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminShopOrders.route) {
        adminShopOrdersScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminTopUpOrders.route) {
        adminTopUpOrdersScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.Plans.route) {
        plansScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.MyOrders.route) {
        myOrdersScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.SensiHub.route) {
        sensiHubScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    // tool is required and typed as a String. The destination receives whatever text was placed in
    // the route.
    navGraphBuilder.composable(
        Screen.PremiumTool.route,
        arguments = listOf(navArgument("tool") { type = NavType.StringType })
    ) {
        premiumToolScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    // The Quran list takes no route arguments. Opening a specific surah goes through the separate
    // QuranSurah destination.
    navGraphBuilder.composable(Screen.Quran.route) {
        quranScreen(this, navController, it)
    }
    // surah and ayah are IntType, so the segments in the navigated route must parse as integers.
    // Text that does not parse fails to match this destination.
    navGraphBuilder.composable(
        Screen.QuranSurah.route,
        arguments = listOf(
            navArgument("surah") { type = NavType.IntType },
            navArgument("ayah") { type = NavType.IntType },
        ),
    ) {
        quranSurahScreen(this, navController, it)
    }
    // amount is a String with a default, so the screen can be opened with or without a preset
    // amount. Any numeric parsing is left to the screen.
    navGraphBuilder.composable(
        Screen.PaymentWithAmount.route,
        arguments = listOf(navArgument("amount") { type = NavType.StringType; defaultValue = "" })
    ) {
        paymentWithAmountScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminPromo.route) {
        adminPromoScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminPremiumFeatures.route) {
        adminPremiumFeaturesScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminVipUsers.route) {
        adminVipUsersScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    // These Islamic-content destinations have no arguments and no session dependency. They are
    // registered on one line each for that reason.
    navGraphBuilder.composable(Screen.IslamicHub.route) { islamicHubScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.PrayerTimes.route) { prayerTimesScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.Qibla.route) { qiblaScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.Tasbih.route) { tasbihScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.Dua.route) { duaScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.IslamicCalendar.route) { islamicCalendarScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.IslamicVideos.route) { islamicVideosScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.Notifications.route) {
        notificationsScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.SupportTickets.route) {
        supportTicketsScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    // id is parsed as an Int. Building the route from a non-numeric ticket id will not resolve
    // here.
    navGraphBuilder.composable(
        Screen.TicketDetail.route,
        arguments = listOf(navArgument("id") { type = NavType.IntType })
    ) {
        ticketDetailScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.GameLauncher.route) {
        gameLauncherScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    // These admin and settings destinations are called without the session view model. Any session
    // data they need must come from somewhere other than this graph.
    navGraphBuilder.composable(Screen.AppSettings.route) { appSettingsScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.AdminBanners.route) { adminBannersScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.AdminHomeCards.route) { adminHomeCardsScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.AdminNotifications.route) { adminNotificationsScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.AdminTickets.route) { adminTicketsScreen(this, navController, it) }
    // This declares the same argument as the user-facing ticket detail, but it is registered under
    // its own Screen route, so each side has its own destination.
    navGraphBuilder.composable(
        Screen.AdminTicketDetail.route,
        arguments = listOf(navArgument("id") { type = NavType.IntType })
    ) {
        adminTicketDetailScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminIslamic.route) { adminIslamicScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.MyTopUpHistory.route) {
        myTopUpHistoryScreen(
            this,
                sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
}

/**
 * This adapts the navigation callback to the MyTopUpHistoryScreen composable. Back navigation is
 * wired to the controller here, so the screen does not need to hold a NavHostController.
 */
@Composable
fun myTopUpHistoryScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // popBackStack removes only the top entry. If this screen is the only entry, nothing is popped
    // and the call returns false, so the screen stays visible.
    MyTopUpHistoryScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() },
    )
}
