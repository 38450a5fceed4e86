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
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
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
import com.example.presentation.auth.LoginScreen
import com.example.presentation.auth.RegisterScreen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.home.HomeScreen
import com.example.presentation.payment.PaymentScreen
import com.example.presentation.payment.PaymentVerificationScreen
import com.example.presentation.sensihub.GameLauncherScreen
import com.example.presentation.splash.SplashScreen
import com.example.ui.theme.AppThemeState
import com.example.ui.theme.MyApplicationTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        FirebaseManager.init(applicationContext)
        AppLogger.init(applicationContext)
        PremiumToolsStore.init(applicationContext)
        ShizukuManager.init(applicationContext)
        // Receives the activity itself, unlike the other inits, which get applicationContext.
        AppThemeState.init(this)
        NetworkStatus.init(applicationContext)
        // Runs on every launch; any exception from rescheduling is caught and dropped, so
        // setContent still shows the UI.
        runCatching { PrayerScheduler.rescheduleAll(applicationContext) }
        setContent {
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
    val navController = rememberNavController()
    val sessionViewModel: AuthSessionViewModel = viewModel()
    // Application context, so the long-running collector does not keep the Activity alive.
    val context = LocalContext.current.applicationContext
    val currentUser by sessionViewModel.currentUser.collectAsState()
    // Keyed on the user id, so a sign-in, sign-out or account switch cancels the previous
    // collection and starts a new one; with no user nothing is collected.
    LaunchedEffect(currentUser?.userId) {
        val uid = currentUser?.userId ?: return@LaunchedEffect
        AuthRepository().touchLastActive(uid)
        // The same repository instance feeds the flow and the collector.
        val repo = ContentRepository()
        // collect suspends until the effect is cancelled, so nothing placed after it would run.
        repo
            .observeNotifications()
            .collect(NotificationCollector(appContext = context, repo = repo, uid = uid))
    }

    // Forward navigation slides left and back navigation slides right; fade-outs end 100 ms before
    // the 300 ms slides.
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
                // Splash is removed so Back from the chosen destination never returns to it.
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
    LoginScreen(
        viewModel = sessionViewModel,
        onRegisterClick = { navController.navigate(Screen.Register.route) },
        onNavigateToSplash = {
            navController.navigate(Screen.Splash.route) {
                // Login is dropped before Splash so Back cannot reopen it.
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
                // Register is dropped the same way as Login.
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
    PaymentScreen(
        sessionViewModel = sessionViewModel,
        showLogoutButton = true,
        onNavigateBack = {
            if (navController.previousBackStackEntry != null) {
                navController.popBackStack()
            } else {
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
                // Popping up to 0 with inclusive set clears the whole back stack, so Back after
                // logout cannot return to Payment or any signed-in screen.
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
    PaymentVerificationScreen(
        sessionViewModel = sessionViewModel,
        onVerified = {
            navController.navigate(Screen.Home.route) {
                // Removing the verification screen, itself included, stops Back from Home
                // returning to it once verified.
                popUpTo(Screen.PaymentVerification.route) { inclusive = true }
            }
        },
        onGoToPlans = {
            navController.navigate(Screen.Payment.route) {
                popUpTo(Screen.PaymentVerification.route) { inclusive = true }
            }
        },
        onContactSupport = { navController.navigate(Screen.Support.route) },
        onLogout = {
            sessionViewModel.logout()
            navController.navigate(Screen.Login.route) {
                // Popping up to 0 inclusively clears the whole back stack, so Back from Login
                // cannot reopen screens from the ended session.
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
    HomeScreen(
        sessionViewModel = sessionViewModel,
        onNavigateToRoute = { route -> navController.navigate(route) },
    )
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
    val navigate = { route: String -> navController.navigate(route) }
    GameLauncherScreen(
        sessionViewModel = sessionViewModel,
        onNavigate = navigate,
        onNavigateBack = { navController.popBackStack() }
    )
}
