/*
 * Builds the app's navigation graph and adapts each destination's screen composable to the
 * navigation controller. registerAppRoutes adds one composable destination per Screen route to the
 * given NavGraphBuilder, declaring typed arguments for the routes that carry placeholders. Each
 * destination's content lambda forwards its AnimatedContentScope (this), its NavBackStackEntry
 * (it), the shared NavHostController and, for most routes, the one AuthSessionViewModel to an
 * adapter function. The adapters shown here read route arguments out of entry.arguments and turn
 * the screens' navigation callbacks into navigate and popBackStack calls. Routes built by
 * createRoute, and raw route strings passed to onNavigate callbacks, must match one of the
 * patterns registered here or NavController.navigate throws IllegalArgumentException.
 */
package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.core.navigation.Screen
import com.example.presentation.admin.AdminPremiumFeaturesScreen
import com.example.presentation.admin.AdminPromoScreen
import com.example.presentation.admin.AdminShopOrdersScreen
import com.example.presentation.admin.AdminTopUpOrdersScreen
import com.example.presentation.admin.AdminUsersScreen
import com.example.presentation.admin.AdminVipUsersScreen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.islamic.DuaScreen
import com.example.presentation.islamic.IslamicCalendarScreen
import com.example.presentation.islamic.IslamicHubScreen
import com.example.presentation.islamic.IslamicVideosScreen
import com.example.presentation.islamic.PrayerTimesScreen
import com.example.presentation.islamic.QiblaScreen
import com.example.presentation.islamic.TasbihScreen
import com.example.presentation.payment.PaymentScreen
import com.example.presentation.plans.PlanScreen
import com.example.presentation.quran.QuranHomeScreen
import com.example.presentation.quran.SurahReaderScreen
import com.example.presentation.sensihub.PremiumToolScreen
import com.example.presentation.sensihub.SensiHubScreen
import com.example.presentation.shop.MyOrdersScreen
import com.example.presentation.support.NotificationsScreen
import com.example.presentation.support.SupportTicketsScreen
import com.example.presentation.support.TicketDetailScreen
import com.example.presentation.topup.MyTopUpHistoryScreen

// Registers every destination of the app's NavHost graph.
fun registerAppRoutes(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    navGraphBuilder: NavGraphBuilder
) {
    // Every registration follows one shape: inside composable's content lambda, this is the
    // AnimatedContentScope and it is the NavBackStackEntry, and both go to the adapter by position
    // or by name. The same sessionViewModel instance is handed to every adapter that takes one, so
    // all those screens share one session state.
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
    // companyId is a required String, while the empty-string default makes companyName optional,
    // so the destination still resolves when no name is supplied and the entry then carries "".
    navGraphBuilder.composable(
        Screen.SensivityModel.route,
        arguments = listOf(
            navArgument("companyId") { type = NavType.StringType },
            navArgument("companyName") { type = NavType.StringType; defaultValue = "" }
        )
    ) {
        // This adapter takes only the controller and entry, so the model screen gets no session
        // view model from here.
        sensivityModelScreen(this, navController, it)
    }
    // companyId and modelId have no default and are therefore required for the route to match;
    // modelName falls back to "" when absent.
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
    // All three ids are required Strings with no defaults, so a navigation route missing any of
    // them does not match this destination.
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
    // The admin destinations from here on are registered exactly like the user ones; nothing in
    // this graph gates them on a role, so any gating happens inside the adapters or screens.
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
    // tool is a required String; premiumToolScreen reads it with orEmpty, so a missing bundle
    // still yields "" rather than null.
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
    // The Quran home adapter takes no session view model; the surah reader it opens is reached
    // through Screen.QuranSurah.createRoute.
    navGraphBuilder.composable(Screen.Quran.route) {
        quranScreen(this, navController, it)
    }
    // Both arguments are IntType with no default, so each must be present and parse as an integer
    // for a route to match; quranSurahScreen reads them with getInt.
    navGraphBuilder.composable(
        Screen.QuranSurah.route,
        arguments = listOf(
            navArgument("surah") { type = NavType.IntType },
            navArgument("ayah") { type = NavType.IntType },
        ),
    ) {
        quranSurahScreen(this, navController, it)
    }
    // amount is declared as a String with an empty default rather than IntType, so the route
    // resolves even when the value is missing, and conversion to a number happens in
    // paymentWithAmountScreen.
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
    // The Islamic section's destinations take no session view model and no route arguments; each
    // adapter only wires back and forward navigation.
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
    // id is a string: ticket ids are push keys, and createRoute takes a String.
    navGraphBuilder.composable(
        Screen.TicketDetail.route,
        arguments = listOf(navArgument("id", ticketIdArgument))
    ) {
        // The user ticket detail reads the same "id" argument as the admin detail below, since
        // both use ticketIdArgument.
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
    // Like the Islamic routes, these destinations pass only the controller and entry to their
    // adapters.
    navGraphBuilder.composable(Screen.AppSettings.route) { appSettingsScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.AdminBanners.route) { adminBannersScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.AdminHomeCards.route) { adminHomeCardsScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.AdminNotifications.route) { adminNotificationsScreen(this, navController, it) }
    navGraphBuilder.composable(Screen.AdminTickets.route) { adminTicketsScreen(this, navController, it) }
    // Shares ticketIdArgument with the user ticket detail route, so both destinations declare "id"
    // as a String argument.
    navGraphBuilder.composable(
        Screen.AdminTicketDetail.route,
        arguments = listOf(navArgument("id", ticketIdArgument))
    ) {
        adminTicketDetailScreen(
            this,
            sessionViewModel = sessionViewModel,
            navController = navController,
            entry = it
        )
    }
    navGraphBuilder.composable(Screen.AdminIslamic.route) { adminIslamicScreen(this, navController, it) }
    // The registration block ends with the top-up history; the adapters that follow are the ones
    // defined here, the rest come from elsewhere in the package.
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
 * Adapts the payment screen for the route that carries a preset amount, parsing the String
 * argument to an Int before handing it on. For example, a route carrying "250" gives amount 250,
 * while "" or "abc" gives 0.
 */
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
    // registrationMode is fixed to true for this destination; back pops this entry, and
    // verification pushes the PaymentVerification route on top so back from there returns here.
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

/**
 * This destination takes no route arguments, so the adapter passes only the shared session and a
 * back callback.
 */
@Composable
fun myTopUpHistoryScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    MyTopUpHistoryScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() },
    )
}

/**
 * Hands raw route strings from the notifications screen straight to the controller, so each string
 * must equal a registered route pattern or fully filled route.
 */
@Composable
fun notificationsScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // remember keyed on navController keeps the same lambda instances across recompositions,
    // giving NotificationsScreen stable callback references; new lambdas are made only if the
    // controller instance changes.
    val onNavigate: (String) -> Unit = remember(navController) { { route -> navController.navigate(route) } }
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    NotificationsScreen(
        sessionViewModel = sessionViewModel,
        onNavigate = onNavigate,
        onBack = onBack
    )
}

/**
 * Unlike notificationsScreen, the onNavigate callback here receives a ticket id rather than a
 * route, and the adapter builds the route from it.
 */
@Composable
fun supportTicketsScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // The id string goes through Screen.TicketDetail.createRoute, so the resulting route matches
    // the TicketDetail pattern registered above with its String "id" argument.
    val onNavigate: (String) -> Unit = remember(navController) { { id -> navController.navigate(Screen.TicketDetail.createRoute(id)) } }
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    SupportTicketsScreen(
        sessionViewModel = sessionViewModel,
        onNavigate = onNavigate,
        onBack = onBack
    )
}

// The ticket detail route's "id" argument is a string.
val ticketIdArgument: NavArgumentBuilder.() -> Unit = {
    type = NavType.StringType
}

@Composable
fun ticketDetailScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // With no arguments bundle or no "id" key the ticket id falls back to an empty string, which
    // is what TicketDetailScreen then receives.
    val ticketId = entry.arguments?.getString("id") ?: ""
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // isAdminMode is false for this user-facing destination.
    TicketDetailScreen(
        ticketId = ticketId,
        sessionViewModel = sessionViewModel,
        isAdminMode = false,
        onBack = onBack
    )
}

/**
 * Connects the plan screen's recharge request to one of two payment routes depending on the
 * requested amount.
 */
@Composable
fun plansScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    PlanScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() },
        onNavigateToRecharge = { amount ->
            val route = if (amount > 0) Screen.PaymentWithAmount.createRoute(amount) else Screen.Payment.route
            navController.navigate(route)
        }
    )
}

/**
 * Order history needs no route arguments; back simply pops this entry.
 */
@Composable
fun myOrdersScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    MyOrdersScreen(
        sessionViewModel = sessionViewModel,
        onBack = { navController.popBackStack() }
    )
}

/**
 * The admin screens below follow one pattern: the session view model plus an onNavigateBack that
 * pops the back stack.
 */
@Composable
fun adminPromoScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    AdminPromoScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
fun adminPremiumFeaturesScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    AdminPremiumFeaturesScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() }
    )
}

// Two aliases served this route; this fuller one (it passes isAdmin) stands for both.
@Composable
fun adminUsersScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // isAdmin is passed as a constant true, since this adapter is only reached through the
    // AdminUsers route.
    AdminUsersScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() },
        isAdmin = true
    )
}

@Composable
fun adminVipUsersScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    AdminVipUsersScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
fun adminShopOrdersScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    AdminShopOrdersScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
fun adminTopUpOrdersScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    AdminTopUpOrdersScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() }
    )
}

/**
 * The hub navigates by whatever route strings IslamicHubScreen supplies, pushing each on top so
 * back returns to the hub.
 */
@Composable
fun islamicHubScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    IslamicHubScreen(
        onNavigate = { route -> navController.navigate(route) },
        onBack = { navController.popBackStack() }
    )
}

/**
 * Prayer times only needs a back callback; this lambda is created inline on each composition
 * rather than remembered.
 */
@Composable
fun prayerTimesScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    PrayerTimesScreen(
        onBack = { navController.popBackStack() }
    )
}

/**
 * The remaining Islamic adapters remember their callbacks keyed on navController, so the lambdas
 * survive recomposition.
 */
@Composable
fun qiblaScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    QiblaScreen(onBack = onBack)
}

@Composable
fun tasbihScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    TasbihScreen(onBack = onBack)
}

@Composable
fun duaScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // Tasbih is pushed on top of the dua screen, so back from the counter returns to the dua
    // screen rather than the hub.
    val onNavigateTasbih: () -> Unit = remember(navController) { { navController.navigate(Screen.Tasbih.route) } }
    DuaScreen(onBack = onBack, onNavigateTasbih = onNavigateTasbih)
}

@Composable
fun islamicCalendarScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    IslamicCalendarScreen(onBack = onBack)
}

@Composable
fun islamicVideosScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    IslamicVideosScreen(onBack = onBack)
}

/**
 * Opening a surah pushes a reader entry above the Quran home, so back from the reader returns to
 * the list.
 */
@Composable
fun quranScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    QuranHomeScreen(
        onOpenSurah = { surahNumber, startAyah ->
            navController.navigate(Screen.QuranSurah.createRoute(surah = surahNumber, ayah = startAyah))
        },
        onBack = { navController.popBackStack() }
    )
}

@Composable
fun quranSurahScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // The ?: 1 fallbacks take effect only when the entry has no arguments bundle at all; when a
    // bundle exists, getInt returns whatever value the route supplied.
    val surah = entry.arguments?.getInt("surah") ?: 1
    val ayah = entry.arguments?.getInt("ayah") ?: 1
    SurahReaderScreen(
        initialSurah = surah,
        initialAyah = ayah,
        onBack = { navController.popBackStack() },
        onNavigateToSurah = { target ->
            // Replace the current reader with the target surah, clamped to the 114 surahs
            navController.navigate(Screen.QuranSurah.createRoute(target.coerceIn(1, 114), 1)) {
                // Popping up to the QuranSurah pattern inclusively removes the current reader
                // before pushing the new one, so moving from surah 2 to surah 3 leaves Home,
                // Quran, Surah 3 on the stack and back goes straight to the Quran home.
                popUpTo(Screen.QuranSurah.route) { inclusive = true }
            }
        }
    )
}

// Integer route arguments of the Quran surah route
internal fun NavArgumentBuilder.intArgument() {
    type = NavType.IntType
}

private fun NavArgumentBuilder.intNavArgument() {
    type = NavType.IntType
}

/**
 * Like the Islamic hub, SensiHub passes raw route strings to navigate, pushing each destination on
 * top of the hub.
 */
@Composable
fun sensiHubScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    SensiHubScreen(
        sessionViewModel = sessionViewModel,
        onNavigate = { route -> navController.navigate(route) },
        onBack = { navController.popBackStack() }
    )
}

// The "tool" route argument is a string
internal fun NavArgumentBuilder.toolArgument() {
    type = NavType.StringType
}

/**
 * Forwards the tool argument as the tool id and passes the screen's route strings straight to the
 * controller.
 */
@Composable
fun premiumToolScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // orEmpty turns both a missing bundle and a missing key into an empty tool id, so
    // PremiumToolScreen always receives a non-null String.
    val tool = entry.arguments?.getString("tool").orEmpty()
    PremiumToolScreen(
        toolId = tool,
        sessionViewModel = sessionViewModel,
        onNavigate = { route -> navController.navigate(route) },
        onBack = { navController.popBackStack() }
    )
}
