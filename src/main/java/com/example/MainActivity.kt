/*
 * Starts the app by initializing a fixed set of app-wide services in onCreate and then handing the
 * window to Compose, where AppRoot wraps AppNavigation in the app theme. AppNavigation owns one
 * NavHostController and one AuthSessionViewModel, starts notification collection whenever a user
 * id appears, and builds a NavHost that starts at Splash with slide-and-fade transitions. The
 * other composables are per-route adapters. Each takes the shared controller (and, for most, the
 * shared session view model) and turns a screen's callbacks into plain navigate, popBackStack or
 * navigate-with-popUpTo calls. Route arguments are read from the NavBackStackEntry by name, and a
 * missing argument becomes an empty string.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.example.core.islamic.PrayerScheduler
import com.example.core.navigation.Screen
import com.example.core.system.AppLogger
import com.example.core.system.NetworkStatus
import com.example.core.system.PremiumToolsStore
import com.example.core.system.ShizukuManager
import com.example.data.firebase.FirebaseManager
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.ContentRepository
import com.example.presentation.admin.AdminAnnouncementsScreen
import com.example.presentation.admin.AdminAutoPayGatewayScreen
import com.example.presentation.admin.AdminBannersScreen
import com.example.presentation.admin.AdminCompaniesScreen
import com.example.presentation.admin.AdminConfigsScreen
import com.example.presentation.admin.AdminDashboardScreen
import com.example.presentation.admin.AdminDataManagementScreen
import com.example.presentation.admin.AdminHomeCardsScreen
import com.example.presentation.admin.AdminIslamicScreen
import com.example.presentation.admin.AdminLogsScreen
import com.example.presentation.admin.AdminModelsScreen
import com.example.presentation.admin.AdminNoticesScreen
import com.example.presentation.admin.AdminNotificationsScreen
import com.example.presentation.admin.AdminPaymentMethodsScreen
import com.example.presentation.admin.AdminPaymentsScreen
import com.example.presentation.admin.AdminPlansScreen
import com.example.presentation.admin.AdminPricingScreen
import com.example.presentation.admin.AdminSettingsScreen
import com.example.presentation.admin.AdminShopScreen
import com.example.presentation.admin.AdminSupportScreen
import com.example.presentation.admin.AdminTicketsScreen
import com.example.presentation.admin.AdminTopUpScreen
import com.example.presentation.admin.AdminUserDevicesScreen
import com.example.presentation.admin.AdminVideosScreen
import com.example.presentation.admin.AdminZikirScreen
import com.example.presentation.auth.LoginScreen
import com.example.presentation.auth.RegisterScreen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.home.HomeScreen
import com.example.presentation.payment.PaymentScreen
import com.example.presentation.payment.PaymentVerificationScreen
import com.example.presentation.profile.ProfileScreen
import com.example.presentation.sensihub.GameLauncherScreen
import com.example.presentation.sensivity.CompanySelectionScreen
import com.example.presentation.sensivity.ConfigurationScreen
import com.example.presentation.sensivity.ExecuteScreen
import com.example.presentation.sensivity.ModelSelectionScreen
import com.example.presentation.settings.AppSettingsScreen
import com.example.presentation.shop.GadgetsShopScreen
import com.example.presentation.splash.SplashScreen
import com.example.presentation.support.SupportScreen
import com.example.presentation.support.TicketDetailScreen
import com.example.presentation.topup.TopUpScreen
import com.example.presentation.zikir.ZikirScreen
import com.example.ui.theme.AppThemeState
import com.example.ui.theme.MyApplicationTheme

/**
 * The Activity only initializes services and calls setContent; all navigation in this file happens
 * inside that Compose content.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so the window is set to draw behind the system bars before any
        // content is composed.
        enableEdgeToEdge()
        // These initializers run in this order on every onCreate, including when the Activity is
        // recreated after a configuration change. All of them return before setContent, so
        // composition starts only after they finish. Most receive applicationContext, which
        // outlives this Activity.
        FirebaseManager.init(applicationContext)
        AppLogger.init(applicationContext)
        PremiumToolsStore.init(applicationContext)
        ShizukuManager.init(applicationContext)
        // Unlike its neighbours, AppThemeState.init receives the Activity itself rather than
        // applicationContext.
        AppThemeState.init(this)
        NetworkStatus.init(applicationContext)
        // runCatching swallows any exception thrown while rescheduling and discards the result, so
        // a failure here neither crashes startup nor keeps setContent from running.
        runCatching { PrayerScheduler.rescheduleAll(applicationContext) }
        setContent {
            // AppRoot is the composition root; everything drawn in this window comes from it.
            AppRoot()
        }
    }
}

/** The app's theme around the navigation host; it follows AppThemeState. */
@Composable
fun AppRoot() {
    MyApplicationTheme {
        AppNavigation()
    }
}

/**
 * Central navigation host.
 * Screen composables are mapped to their [Screen] route here.
 */
@Composable
fun AppNavigation() {
    // rememberNavController keeps the same controller across recompositions. This single instance
    // is the one handed to registerAppRoutes, so every route built there pushes and pops the same
    // back stack.
    val navController = rememberNavController()
    // viewModel() is called outside the NavHost, so it resolves against the Activity's
    // ViewModelStore. The instance survives configuration changes and is the one passed into
    // registerAppRoutes.
    val sessionViewModel: AuthSessionViewModel = viewModel()
    // The application context, not the Activity, goes to NotificationCollector, because the
    // collector lives as long as the effect's coroutine.
    val context = LocalContext.current.applicationContext
    // collectAsState recomposes AppNavigation whenever the session's current user changes; only
    // its userId is used below.
    val currentUser by sessionViewModel.currentUser.collectAsState()
    // The effect is keyed on userId. A new id cancels the running collection and starts one for
    // the new user. A change to null cancels it, and the restarted effect exits at the next line.
    // Changes to other fields of the user object that leave the id the same do not restart it.
    LaunchedEffect(currentUser?.userId) {
        val uid = currentUser?.userId ?: return@LaunchedEffect
        // Runs once each time the effect starts for a user id, ahead of notification collection.
        AuthRepository().touchLastActive(uid)
        // One repository instance both supplies the notification flow and is given to the
        // collector, which reads the read ids through it.
        val repo = ContentRepository()
        // collect suspends for as long as the flow keeps emitting, and each emitted list goes to
        // NotificationCollector.emit. The coroutine is cancelled when the key changes or
        // AppNavigation leaves the composition.
        repo
            .observeNotifications()
            .collect(NotificationCollector(appContext = context, repo = repo, uid = uid))
    }

    // Forward navigation slides the new screen in from the right and the old one out to the left
    // (SlideDirection.Left); pops use SlideDirection.Right for both. Slides take 300 ms with
    // FastOutSlowInEasing. Incoming fades take 300 ms and outgoing fades 200 ms, so a leaving
    // screen is fully transparent 100 ms before its slide ends.
    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route,
        enterTransition = {
            slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(300, easing = FastOutSlowInEasing)) + fadeIn(tween(300))
        },
        exitTransition = {
            slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(300, easing = FastOutSlowInEasing)) + fadeOut(tween(200))
        },
        popEnterTransition = {
            slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(300, easing = FastOutSlowInEasing)) + fadeIn(tween(300))
        },
        popExitTransition = {
            slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(300, easing = FastOutSlowInEasing)) + fadeOut(tween(200))
        }
    ) {
        // Use the navigation graph builder
        registerAppRoutes(sessionViewModel, navController, this)
    }
}

/**
 * The adapters below share one shape: the animation scope, the shared sessionViewModel where the
 * screen needs it, the shared navController, and the route's NavBackStackEntry. Splash decides the
 * destination itself and hands it back through onNavigate.
 */
@Composable
fun splashScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    SplashScreen(
        viewModel = sessionViewModel,
        onNavigate = { destination ->
            navController.navigate(destination) {
                // Inclusive popUpTo removes the Splash entry before the destination is pushed, so
                // Back from that destination does not land on Splash again.
                popUpTo(Screen.Splash.route) { inclusive = true }
            }
        }
    )
}

@Composable
fun loginScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // Register is pushed above Login, so Back from Register returns here.
    LoginScreen(
        viewModel = sessionViewModel,
        onRegisterClick = { navController.navigate(Screen.Register.route) },
        onNavigateToSplash = {
            navController.navigate(Screen.Splash.route) {
                // Login is removed and Splash is pushed, so Splash runs its routing again and Back
                // does not reach this Login entry.
                popUpTo(Screen.Login.route) { inclusive = true }
            }
        }
    )
}

@Composable
fun registerScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    RegisterScreen(
        viewModel = sessionViewModel,
        onBackClick = { navController.popBackStack() },
        onNavigateToSplash = {
            navController.navigate(Screen.Splash.route) {
                // Only Register and anything above it is removed. When Register was opened from
                // Login, the stack goes from [Login, Register] to [Login, Splash].
                popUpTo(Screen.Register.route) { inclusive = true }
            }
        }
    )
}

@Composable
fun paymentScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // Payment can be the only entry on the stack, for example when Splash removed itself on the
    // way here. That is why onNavigateBack checks for a previous entry before popping.
    PaymentScreen(
        sessionViewModel = sessionViewModel,
        showLogoutButton = true,
        onNavigateBack = {
            if (navController.previousBackStackEntry != null) {
                navController.popBackStack()
            } else {
                // With nothing to pop, Home is pushed with popUpTo(0) inclusive, the same reset
                // form this file uses on each logout path.
                navController.navigate(Screen.Home.route) {
                    popUpTo(0) { inclusive = true }
                }
            }
        },
        onNavigateToVerification = {
            navController.navigate(Screen.PaymentVerification.route)
        },
        onNavigateToLogin = {
            sessionViewModel.logout()
            navController.navigate(Screen.Login.route) {
                // This adapter calls logout() itself before resetting the stack to Login, as the
                // verification adapter's onLogout also does.
                popUpTo(0) { inclusive = true }
            }
        }
    )
}

@Composable
fun paymentVerificationScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Verification has four exits: Home once verified, back to the Payment route, Support pushed
    // on top, and logout.
    PaymentVerificationScreen(
        sessionViewModel = sessionViewModel,
        onVerified = {
            navController.navigate(Screen.Home.route) {
                // Only the verification entry is removed. If it was opened from Payment, that
                // Payment entry stays below the new Home entry.
                popUpTo(Screen.PaymentVerification.route) { inclusive = true }
            }
        },
        onGoToPlans = {
            navController.navigate(Screen.Payment.route) {
                // Payment replaces verification instead of being pushed over it, so moving back
                // and forth between the two does not grow the stack.
                popUpTo(Screen.PaymentVerification.route) { inclusive = true }
            }
        },
        onContactSupport = { navController.navigate(Screen.Support.route) },
        onLogout = {
            sessionViewModel.logout()
            navController.navigate(Screen.Login.route) {
                popUpTo(0) { inclusive = true }
            }
        },
    )
}

@Composable
fun homeScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Home forwards whatever route string it produces. Each route is pushed with default options,
    // so Back returns to Home.
    HomeScreen(
        sessionViewModel = sessionViewModel,
        onNavigateToRoute = { route -> navController.navigate(route) },
    )
}

@Composable
fun supportScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // Support sends route strings out the same way and gets no back callback from this adapter.
    SupportScreen(
        sessionVM = sessionViewModel,
        onNavigate = { route -> navController.navigate(route) },
    )
}

@Composable
fun adminSupportScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // This is the same remembered pop-one callback used by adminLogsScreen.
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminSupportScreen(sessionViewModel, onBack)
}

@Composable
fun appSettingsScreen(scope: AnimatedContentScope, navController: NavHostController, entry: NavBackStackEntry) {
    // This adapter takes no session view model; the settings screen only gets navigation
    // callbacks.
    AppSettingsScreen(
        onNavigate = { route -> navController.navigate(route) },
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
fun adminNotificationsScreen(scope: AnimatedContentScope, navController: NavHostController, entry: NavBackStackEntry) {
    AdminNotificationsScreen(
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
fun adminTicketsScreen(scope: AnimatedContentScope, navController: NavHostController, entry: NavBackStackEntry) {
    // createRoute embeds the ticket id, and adminTicketDetailScreen reads it back as the "id"
    // argument, so both sides must use that name.
    AdminTicketsScreen(
        onOpenTicket = { ticketId -> navController.navigate(Screen.AdminTicketDetail.createRoute(ticketId)) },
        onBack = { navController.popBackStack() }
    )
}

@Composable
fun adminTicketDetailScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // A missing or null "id" becomes an empty string, so TicketDetailScreen always receives a
    // non-null id, possibly blank.
    val ticketId = entry.arguments?.getString("id").orEmpty()
    // TicketDetailScreen is a shared screen, and isAdminMode = true opens it in admin mode from
    // this route.
    TicketDetailScreen(
        ticketId = ticketId,
        sessionViewModel = sessionViewModel,
        isAdminMode = true,
        onBack = { navController.popBackStack() }
    )
}

@Composable
fun topUpScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // Routes from the screen (its bottom bar) are navigated to as given, with no back stack
    // change.
    TopUpScreen(
        sessionViewModel = sessionViewModel,
        onNavigateToRoute = { route -> navController.navigate(route) }
    )
}

@Composable
fun profileScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // onLogoutComplete only resets the stack to Login. Unlike the payment and verification
    // adapters, it does not call sessionViewModel.logout() here.
    ProfileScreen(
        sessionVM = sessionViewModel,
        onNavigateToRoute = { route -> navController.navigate(route) },
        onLogoutComplete = {
            navController.navigate(Screen.Login.route) {
                popUpTo(0) { inclusive = true }
            }
        },
    )
}

@Composable
fun gadgetsShopScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // Back pops one entry; the shop gets no route callback, so it cannot push other screens
    // through this adapter.
    GadgetsShopScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() }
    )
}

/**
 * The admin destinations below take the caller's AuthSessionViewModel instead of creating their
 * own, so the admin screens share whatever session the caller holds.
 */
@Composable
fun adminDashboardScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    // Any route the dashboard hands to onNavigateToRoute is pushed above it. A screen opened this
    // way that pops one entry on Back returns to the dashboard.
    AdminDashboardScreen(sessionViewModel, onNavigateToRoute = { navController.navigate(it) }, onNavigateBack = { navController.popBackStack() })
}

@Composable
fun adminPaymentsScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    // popBackStack returns false and leaves the stack unchanged when nothing can be popped.
    AdminPaymentsScreen(sessionViewModel = sessionViewModel, onNavigateBack = { navController.popBackStack() })
}

@Composable
fun adminPaymentMethodsScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminPaymentMethodsScreen(sessionViewModel, onNavigateBack = { navController.popBackStack() })
}

@Composable
fun adminAutoPayGatewayScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminAutoPayGatewayScreen(sessionViewModel = sessionViewModel, onNavigateBack = { navController.popBackStack() })
}

/**
 * The routes below share one pattern: onBack pops exactly one entry, and the screen receives only
 * the session view model and that callback.
 */
@Composable
fun adminLogsScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    // Remembered per navController so each recomposition passes the same lambda instance. The
    // trailing Unit discards the Boolean from popBackStack so the lambda fits () -> Unit.
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminLogsScreen(sessionViewModel, onBack)
}

@Composable
fun adminDataManagementScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    // This has the same shape as adminLogsScreen; only the screen differs.
    AdminDataManagementScreen(sessionViewModel, onBack)
}

@Composable
fun adminPlansScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminPlansScreen(sessionViewModel, onBack)
}

@Composable
fun adminAnnouncementsScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminAnnouncementsScreen(sessionViewModel, onBack)
}

@Composable
fun adminNoticesScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminNoticesScreen(sessionViewModel, onBack)
}

@Composable
fun adminVideosScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminVideosScreen(sessionViewModel, onBack)
}

@Composable
fun adminShopScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminShopScreen(sessionViewModel, onBack)
}

@Composable
fun adminTopUpScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminTopUpScreen(sessionViewModel, onBack)
}

@Composable
fun adminBannersScreen(scope: AnimatedContentScope, navController: NavHostController, entry: NavBackStackEntry) {
    // The banner and home-card admin screens receive no session view model, only a back callback
    // that pops one entry.
    AdminBannersScreen(
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
fun adminHomeCardsScreen(scope: AnimatedContentScope, navController: NavHostController, entry: NavBackStackEntry) {
    AdminHomeCardsScreen(
        onNavigateBack = { navController.popBackStack() }
    )
}

/**
 * The shared session goes to ZikirScreen under the parameter name sessionVM.
 */
@Composable
fun zikirScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    ZikirScreen(
        sessionVM = sessionViewModel,
        onNavigateBack = { navController.popBackStack() } // Handle back navigation from Zikir
    )
}

@Composable
fun adminIslamicScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // No session is passed; the screen gets only a pop-one back callback.
    AdminIslamicScreen(
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
fun sensivityCompanyScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // Choosing a company pushes the model route carrying both the company's id and its name.
    // onGoToPlans pushes Screen.Plans and leaves this screen below it.
    CompanySelectionScreen(
        sessionViewModel = sessionViewModel,
        onCompanySelected = { company ->
            navController.navigate(
                Screen.SensivityModel.createRoute(company.companyId, company.name),
            )
        },
        onBack = { navController.popBackStack() },
        onGoToPlans = { navController.navigate(Screen.Plans.route) },
    )
}

@Composable
fun sensivityModelScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // These are read back under "companyId" and "companyName". Either one is "" when absent, and
    // the empty value is still passed to ModelSelectionScreen.
    val companyId = entry.arguments?.getString("companyId").orEmpty()
    val companyName = entry.arguments?.getString("companyName").orEmpty()

    // The flow runs company, then model, then config, then execute. Each step pushes one entry, so
    // Back walks the chain in reverse.
    ModelSelectionScreen(
        companyId = companyId,
        companyName = companyName,
        onModelSelected = { model ->
            navController.navigate(
                Screen.SensivityConfig.createRoute(
                    companyId = companyId,
                    modelId = model.modelId,
                    modelName = model.modelName,
                ),
            )
        },
        onBack = { navController.popBackStack() },
    )
}

@Composable
fun sensivityConfigScreen(
    scope: AnimatedContentScope,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // ?: "" has the same effect as orEmpty() above: absent arguments become empty strings.
    val companyId = entry.arguments?.getString("companyId") ?: ""
    val modelId = entry.arguments?.getString("modelId") ?: ""
    val modelName = entry.arguments?.getString("modelName") ?: ""
    // The execute route carries companyId, modelId and the chosen config's configId. modelName is
    // not forwarded past this screen.
    ConfigurationScreen(
        companyId = companyId,
        modelId = modelId,
        modelName = modelName,
        onConfigurationComplete = { config ->
            navController.navigate(Screen.SensivityExecute.createRoute(companyId, modelId, config.configId))
        },
        onBack = { navController.popBackStack() }
    )
}

@Composable
fun sensivityExecuteScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    val companyId = entry.arguments?.getString("companyId") ?: ""
    val modelId = entry.arguments?.getString("modelId") ?: ""
    val configId = entry.arguments?.getString("configId") ?: ""
    // If the chain began on Home, the stack [Home, SensivityCompany, SensivityModel,
    // SensivityConfig, SensivityExecute] becomes [Home, Home]. Everything from SensivityCompany up
    // is removed, then a new Home entry is pushed.
    ExecuteScreen(
        companyId = companyId,
        modelId = modelId,
        configId = configId,
        sessionViewModel = sessionViewModel,
        onFinish = { navController.navigate(Screen.Home.route) { popUpTo(Screen.SensivityCompany.route) { inclusive = true } } }
    )
}

@Composable
fun adminUserDevicesScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    // The bound reference navController::popBackStack is passed directly. It pops one entry, like
    // the lambdas used elsewhere.
    AdminUserDevicesScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
fun adminCompaniesScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminCompaniesScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
fun adminModelsScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminModelsScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
fun adminConfigsScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminConfigsScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
fun adminSettingsScreen(scope: AnimatedContentScope, sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    // This follows the same pattern as the companies, models and configs adapters above.
    AdminSettingsScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
fun adminPricingScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // This is the same remembered back callback as adminLogsScreen, handed to the pricing screen.
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminPricingScreen(sessionViewModel, onBack)
}

@Composable
fun gameLauncherScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // The caller's AuthSessionViewModel instance is passed straight through, so this screen reads
    // the same session object as the NavHost that supplied it.
    // Each call pushes a new back-stack entry with default navigation options, and
    // onNavigateBack pops the top entry.
    GameLauncherScreen(
        sessionViewModel = sessionViewModel,
        onNavigate = { route -> navController.navigate(route) },
        onNavigateBack = { navController.popBackStack() }
    )
}

// Declares a navigation argument as a string.
private fun NavArgumentBuilder.stringArgument() {
    type = NavType.StringType
}

@Composable
fun adminZikirScreen(
    scope: AnimatedContentScope,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // This is the same remembered pop-one callback; AdminZikirScreen gets it along with the shared
    // session.
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminZikirScreen(sessionViewModel, onBack)
}
