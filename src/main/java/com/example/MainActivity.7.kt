package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.presentation.admin.AdminDataManagementScreen
import com.example.presentation.admin.AdminLogsScreen
import com.example.presentation.admin.AdminPlansScreen
import com.example.presentation.admin.AdminPricingScreen
import com.example.presentation.admin.AdminZikirScreen
import com.example.presentation.common.AuthSessionViewModel

// Composable routes for the admin screens.
// Each route takes the session view model and the navigation controller, and its
// back action pops the back stack.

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
fun AnimatedContentScope.AdminZikirNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminZikirScreen(sessionViewModel, onBack)
}

@Composable
fun AnimatedContentScope.AdminPricingNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminPricingScreen(sessionViewModel, onBack)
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
