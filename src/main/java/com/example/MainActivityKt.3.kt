package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.example.core.navigation.Screen
import com.example.presentation.admin.AdminPremiumFeaturesScreen
import com.example.presentation.admin.AdminPromoScreen
import com.example.presentation.admin.AdminUsersScreen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.payment.PaymentScreen

@Composable
private fun AnimatedContentScope.adminPromoEntry(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    AdminPromoScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
private fun AnimatedContentScope.adminPremiumEntry(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    AdminPremiumFeaturesScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() }
    )
}

@Composable
private fun AnimatedContentScope.adminUsersEntry(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    AdminUsersScreen(
        sessionViewModel = sessionViewModel,
        onNavigateBack = { navController.popBackStack() },
        isAdmin = true
    )
}
