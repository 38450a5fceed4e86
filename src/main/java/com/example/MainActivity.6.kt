package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.presentation.admin.AdminCompaniesScreen
import com.example.presentation.admin.AdminConfigsScreen
import com.example.presentation.admin.AdminModelsScreen
import com.example.presentation.admin.AdminSettingsScreen
import com.example.presentation.admin.AdminUserDevicesScreen
import com.example.presentation.common.AuthSessionViewModel

@Composable
private fun AnimatedContentScope.adminUserDevicesDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminUserDevicesScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
private fun AnimatedContentScope.adminCompaniesDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminCompaniesScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
private fun AnimatedContentScope.adminModelsDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminModelsScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
private fun AnimatedContentScope.adminConfigsDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminConfigsScreen(sessionViewModel, navigateBack = navController::popBackStack)
}

@Composable
private fun AnimatedContentScope.adminSettingsDestination(sessionViewModel: AuthSessionViewModel, navController: NavHostController, entry: NavBackStackEntry) {
    AdminSettingsScreen(sessionViewModel, navigateBack = navController::popBackStack)
}
