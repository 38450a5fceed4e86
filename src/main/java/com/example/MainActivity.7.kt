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
import com.example.presentation.admin.AdminPricingScreen
import com.example.presentation.admin.AdminShopScreen
import com.example.presentation.admin.AdminSupportScreen
import com.example.presentation.admin.AdminTopUpScreen
import com.example.presentation.admin.AdminVideosScreen
import com.example.presentation.admin.AdminZikirScreen
import com.example.presentation.common.AuthSessionViewModel

@Composable
fun AnimatedContentScope.AdminZikirNavHost(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val onBack = remember(navController) { { navController.popBackStack(); Unit } }
    AdminZikirScreen(sessionViewModel, onBack)
}