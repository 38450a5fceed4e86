package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.example.core.navigation.Screen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.profile.ProfileScreen
import com.example.presentation.shop.GadgetsShopScreen
import com.example.presentation.topup.TopUpScreen
import com.example.presentation.zikir.ZikirScreen

// Navigation destination content for the sensivity, top-up, support, profile,
// gadgets shop and zikir screens, along with their argument setup helper.

// Declares a navigation argument as a string.
private fun NavArgumentBuilder.stringArgument() {
    type = NavType.StringType
}

@Composable
private fun AnimatedContentScope.topUpEntry(
    sessionVM: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // The refund route comes from the screen and is navigated to as given, with no back stack
    // change.
    TopUpScreen(
        sessionViewModel = sessionVM,
        onNavigateToRefund = { route -> navController.navigate(route) }
    )
}

@Composable
private fun AnimatedContentScope.profileEntry(
    sessionVM: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // Logout pops with inclusive set, so the entry at the popUpTo target is removed along with
    // everything above it.
    ProfileScreen(
        sessionVM = sessionVM,
        onNavigateToRoute = { route -> navController.navigate(route) },
        onLogoutComplete = {
            navController.navigate(Screen.Login.route) {
                popUpTo(0) { inclusive = true }
            }
        },
    )
}

@Composable
private fun AnimatedContentScope.gadgetsShopEntry(
    sessionVM: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    GadgetsShopScreen(
        sessionViewModel = sessionVM,
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
private fun AnimatedContentScope.zikirEntry(
    sessionVM: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    ZikirScreen(
        sessionVM = sessionVM,
        onNavigateBack = { navController.popBackStack() } // Handle back navigation from Zikir
    )
}
