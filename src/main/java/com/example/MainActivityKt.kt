package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.example.core.navigation.Screen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.payment.PaymentScreen
import com.example.presentation.sensihub.PremiumToolScreen
import com.example.presentation.sensihub.SensiHubScreen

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
// PENDING     navGraphBuilder.composable(Screen.SensivityCompany.route) {
// PENDING         sensivityCompanyScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     // companyId has no default, so every navigation to this destination must supply it or the
// PENDING     // route will not match. companyName has a default and may be left out.
// PENDING     navGraphBuilder.composable(
// PENDING         Screen.SensivityModel.route,
// PENDING         arguments = listOf(
// PENDING             navArgument("companyId") { type = NavType.StringType },
// PENDING             navArgument("companyName") { type = NavType.StringType; defaultValue = "" }
// PENDING         )
// PENDING     ) {
// PENDING         // This destination and the other model/config screens get no session view model. They work
// PENDING         // only from the navController and the arguments in the back stack entry.
// PENDING         sensivityModelScreen(this, navController, it)
// PENDING     }
// PENDING     // companyId and modelId are required and modelName has a default. Each name must match a
// PENDING     // placeholder in Screen.SensivityConfig.route exactly, or the value never reaches the back
// PENDING     // stack entry's arguments.
// PENDING     navGraphBuilder.composable(
// PENDING         Screen.SensivityConfig.route,
// PENDING         arguments = listOf(
// PENDING             navArgument("companyId") { type = NavType.StringType },
// PENDING             navArgument("modelId") { type = NavType.StringType },
// PENDING             navArgument("modelName") { type = NavType.StringType; defaultValue = "" }
// PENDING         )
// PENDING     ) {
// PENDING         sensivityConfigScreen(this, navController, it)
// PENDING     }
// PENDING     // All three ids are required and have no default. A caller must carry companyId and modelId
// PENDING     // forward from the model and config steps, as well as configId.
// PENDING     navGraphBuilder.composable(
// PENDING         Screen.SensivityExecute.route,
// PENDING         arguments = listOf(
// PENDING             navArgument("companyId") { type = NavType.StringType },
// PENDING             navArgument("modelId") { type = NavType.StringType },
// PENDING             navArgument("configId") { type = NavType.StringType }
// PENDING         )
// PENDING     ) {
// PENDING         sensivityExecuteScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.TopUp.route) {
// PENDING         topUpScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.Support.route) {
// PENDING         supportScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.Profile.route) {
// PENDING         profileScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.GadgetsShop.route) {
// PENDING         gadgetsShopScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.Zikir.route) {
// PENDING         zikirScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminDashboard.route) {
// PENDING         adminDashboardScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminPayments.route) {
// PENDING         adminPaymentsScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminUsers.route) {
// PENDING         adminUsersScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminPaymentMethods.route) {
// PENDING         adminPaymentMethodsScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminAutoPayGateway.route) {
// PENDING         adminAutoPayGatewayScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminUserDevices.route) {
// PENDING         adminUserDevicesScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminCompanies.route) {
// PENDING         adminCompaniesScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminModels.route) {
// PENDING         adminModelsScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminConfigs.route) {
// PENDING         adminConfigsScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminSettings.route) {
// PENDING         adminSettingsScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminNotices.route) {
// PENDING         adminNoticesScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminVideos.route) {
// PENDING         adminVideosScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminSupport.route) {
// PENDING         adminSupportScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminLogs.route) {
// PENDING         adminLogsScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminShop.route) {
// PENDING         adminShopScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminZikir.route) {
// PENDING         adminZikirScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminAnnouncements.route) {
// PENDING         adminAnnouncementsScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminPricing.route) {
// PENDING         adminPricingScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminTopUp.route) {
// PENDING         adminTopUpScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminDataManagement.route) {
// PENDING         adminDataManagementScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminPlans.route) {
// PENDING         adminPlansScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminShopOrders.route) {
// PENDING         adminShopOrdersScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminTopUpOrders.route) {
// PENDING         adminTopUpOrdersScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.Plans.route) {
// PENDING         plansScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.MyOrders.route) {
// PENDING         myOrdersScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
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
// PENDING     // The Quran list takes no route arguments. Opening a specific surah goes through the separate
// PENDING     // QuranSurah destination.
// PENDING     navGraphBuilder.composable(Screen.Quran.route) {
// PENDING         quranScreen(this, navController, it)
// PENDING     }
// PENDING     // surah and ayah are IntType, so the segments in the navigated route must parse as integers.
// PENDING     // Text that does not parse fails to match this destination.
// PENDING     navGraphBuilder.composable(
// PENDING         Screen.QuranSurah.route,
// PENDING         arguments = listOf(
// PENDING             navArgument("surah") { type = NavType.IntType },
// PENDING             navArgument("ayah") { type = NavType.IntType },
// PENDING         ),
// PENDING     ) {
// PENDING         quranSurahScreen(this, navController, it)
// PENDING     }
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
// PENDING     navGraphBuilder.composable(Screen.AdminPromo.route) {
// PENDING         adminPromoScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminPremiumFeatures.route) {
// PENDING         adminPremiumFeaturesScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminVipUsers.route) {
// PENDING         adminVipUsersScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     // These Islamic-content destinations have no arguments and no session dependency. They are
// PENDING     // registered on one line each for that reason.
// PENDING     navGraphBuilder.composable(Screen.IslamicHub.route) { islamicHubScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.PrayerTimes.route) { prayerTimesScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.Qibla.route) { qiblaScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.Tasbih.route) { tasbihScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.Dua.route) { duaScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.IslamicCalendar.route) { islamicCalendarScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.IslamicVideos.route) { islamicVideosScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.Notifications.route) {
// PENDING         notificationsScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.SupportTickets.route) {
// PENDING         supportTicketsScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     // id is parsed as an Int. Building the route from a non-numeric ticket id will not resolve
// PENDING     // here.
// PENDING     navGraphBuilder.composable(
// PENDING         Screen.TicketDetail.route,
// PENDING         arguments = listOf(navArgument("id") { type = NavType.IntType })
// PENDING     ) {
// PENDING         ticketDetailScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
    navGraphBuilder.composable(Screen.GameLauncher.route) {
        gameLauncherScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
// PENDING     // These admin and settings destinations are called without the session view model. Any session
// PENDING     // data they need must come from somewhere other than this graph.
// PENDING     navGraphBuilder.composable(Screen.AppSettings.route) { appSettingsScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.AdminBanners.route) { adminBannersScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.AdminHomeCards.route) { adminHomeCardsScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.AdminNotifications.route) { adminNotificationsScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.AdminTickets.route) { adminTicketsScreen(this, navController, it) }
// PENDING     // This declares the same argument as the user-facing ticket detail, but it is registered under
// PENDING     // its own Screen route, so each side has its own destination.
// PENDING     navGraphBuilder.composable(
// PENDING         Screen.AdminTicketDetail.route,
// PENDING         arguments = listOf(navArgument("id") { type = NavType.IntType })
// PENDING     ) {
// PENDING         adminTicketDetailScreen(
// PENDING             this,
// PENDING             sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
// PENDING     navGraphBuilder.composable(Screen.AdminIslamic.route) { adminIslamicScreen(this, navController, it) }
// PENDING     navGraphBuilder.composable(Screen.MyTopUpHistory.route) {
// PENDING         myTopUpHistoryScreen(
// PENDING             this,
// PENDING                 sessionViewModel = sessionViewModel,
// PENDING             navController = navController,
// PENDING             entry = it
// PENDING         )
// PENDING     }
}

@Composable
fun paymentWithAmountScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // The route declares amount as a String, so it is read as one and parsed here; without an
    // arguments bundle, or with a value that is not a number, the screen receives an amount of 0.
    val amount = entry.arguments?.getString("amount")?.toIntOrNull() ?: 0
    // Logging in again clears the whole back stack (popUpTo(0) inclusive) after logout, so Back
    // from Login cannot reach payment screens.
    PaymentScreen(
        sessionViewModel = sessionViewModel,
        registrationMode = true,
        amount = amount,
        onNavigateBack = { navController.popBackStack() },
        onNavigateToVerification = {
            navController.navigate(Screen.PaymentVerification.route)
        },
        onNavigateToLogin = {
            sessionViewModel.logout()
            navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
        }
    )
}

// PENDING /**
// PENDING  * This adapts the navigation callback to the MyTopUpHistoryScreen composable. Back navigation is
// PENDING  * wired to the controller here, so the screen does not need to hold a NavHostController.
// PENDING  */
// PENDING @Composable
// PENDING fun myTopUpHistoryScreen(
// PENDING     scope: AnimatedContentScope,
// PENDING     sessionViewModel: AuthSessionViewModel,
// PENDING     navController: NavHostController,
// PENDING     entry: NavBackStackEntry,
// PENDING ) {
// PENDING     // popBackStack removes only the top entry. If this screen is the only entry, nothing is popped
// PENDING     // and the call returns false, so the screen stays visible.
// PENDING     MyTopUpHistoryScreen(
// PENDING         sessionViewModel = sessionViewModel,
// PENDING         onNavigateBack = { navController.popBackStack() },
// PENDING     )
// PENDING }

@Composable
fun sensiHubScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Routes from the screen go to navigate() unchanged, so each must match a route registered on
    // this NavHostController, or navigation throws.
    SensiHubScreen(
        sessionViewModel = sessionViewModel,
        onNavigate = { route -> navController.navigate(route) },
        onBack = { navController.popBackStack() }
    )
}

// The "tool" route argument is a string
internal fun NavArgumentBuilder.toolArgument() {
    // No default value or nullability is set here, so the tool segment has to be present in the
    // route.
    type = NavType.StringType
}

@Composable
fun premiumToolScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // A missing or null "tool" argument becomes an empty string, so PremiumToolScreen always
    // receives a non-null id and must handle "" itself.
    val tool = entry.arguments?.getString("tool").orEmpty()
    PremiumToolScreen(
        toolId = tool,
        sessionViewModel = sessionViewModel,
        onNavigate = { route -> navController.navigate(route) },
        onBack = { navController.popBackStack() }
    )
}
