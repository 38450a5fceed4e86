package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.presentation.admin.AdminAutoPayGatewayScreen
import com.example.presentation.admin.AdminDashboardScreen
import com.example.presentation.admin.AdminPaymentMethodsScreen
import com.example.presentation.admin.AdminPaymentsScreen
import com.example.presentation.admin.AdminUsersScreen
import com.example.presentation.common.AuthSessionViewModel

/**
 * The AnimatedContentScope receiver means these destinations can only be called inside an animated
 * content lambda, such as a navigation graph entry. Each one takes the caller's
 * AuthSessionViewModel instead of creating its own, so the admin screens share whatever session
 * the caller holds.
 */
@Composable
private fun AnimatedContentScope.adminDashboardDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    // The dashboard is the only destination here that gets a forward navigation callback. Every
    // other admin screen can only go back through popBackStack.
    AdminDashboardScreen(sessionViewModel, navigateTo = navController::navigate, navigateBack = navController::popBackStack)
}

@Composable
private fun AnimatedContentScope.adminPaymentsDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    // The bound references capture this navController, so going back pops this controller's stack.
    // popBackStack returns false and leaves the stack unchanged when nothing can be popped.
    com.example.presentation.admin.AdminPaymentsScreen(sessionViewModel = sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
private fun AnimatedContentScope.adminUsersDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    com.example.presentation.admin.AdminUsersScreen(sessionViewModel = sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
private fun AnimatedContentScope.adminPaymentMethodsDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminPaymentMethodsScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
private fun AnimatedContentScope.adminAutoPayGatewayDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    com.example.presentation.admin.AdminAutoPayGatewayScreen(sessionViewModel = sessionViewModel, navigateBack = navController::popBackStack)
}

