package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.presentation.admin.AdminAnnouncementsScreen
import com.example.presentation.admin.AdminDataManagementScreen
import com.example.presentation.admin.AdminLogsScreen
import com.example.presentation.admin.AdminNoticesScreen
import com.example.presentation.admin.AdminPlansScreen
import com.example.presentation.admin.AdminShopScreen
import com.example.presentation.admin.AdminTopUpScreen
import com.example.presentation.admin.AdminVideosScreen
import com.example.presentation.admin.AdminZikirScreen
import com.example.presentation.common.AuthSessionViewModel

// Composable routes for the admin screens.
// Each route takes the session view model and the navigation controller, and its
// back action pops the back stack.

@Composable
fun AnimatedContentScope.AdminAnnouncementsNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // Remembered per navController so each recomposition passes the same lambda instance and the
    // screen can skip recomposing; a different controller gets a new lambda. The trailing Unit
    // discards the Boolean from popBackStack so the lambda fits () -> Unit.
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    // When the back stack has nothing to pop, popBackStack returns false and onBack has no further
    // effect, so the screen is not closed by any other means.
    AdminAnnouncementsScreen(sessionViewModel, onBack)
}

/**
 * Every route below repeats this pattern. onBack pops exactly one entry, and the screen receives
 * only the session view model and that callback. A route whose screen needs the back stack entry
 * or another action has to depart from the pattern rather than reuse it.
 */
@Composable
fun AnimatedContentScope.AdminNoticesNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminNoticesScreen(sessionViewModel, onBack)
}

@Composable
fun AnimatedContentScope.AdminVideosNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminVideosScreen(sessionViewModel, onBack)
}

@Composable
fun AnimatedContentScope.AdminLogsNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminLogsScreen(sessionViewModel, onBack)
}

@Composable
fun AnimatedContentScope.AdminShopNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminShopScreen(sessionViewModel, onBack)
}

@Composable
fun AnimatedContentScope.AdminZikirNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminZikirScreen(sessionViewModel, onBack)
}

@Composable
fun AnimatedContentScope.AdminTopUpNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminTopUpScreen(sessionViewModel, onBack)
}

@Composable
fun AnimatedContentScope.AdminDataManagementNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminDataManagementScreen(sessionViewModel, onBack)
}

@Composable
fun AnimatedContentScope.AdminPlansNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminPlansScreen(sessionViewModel, onBack)
}
