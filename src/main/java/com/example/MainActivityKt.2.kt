package com.example

import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.example.core.navigation.Screen
import com.example.presentation.admin.AdminShopOrdersScreen
import com.example.presentation.admin.AdminTopUpOrdersScreen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.plans.PlanScreen
import com.example.presentation.quran.QuranHomeScreen
import com.example.presentation.sensihub.PremiumToolScreen
import com.example.presentation.sensihub.SensiHubScreen
import com.example.presentation.shop.MyOrdersScreen

// The "tool" route argument is a string
internal fun NavArgumentBuilder.toolArgument() {
    // No default value or nullability is set here, so the tool segment has to be present in the
    // route.
    type = NavType.StringType
}

@Composable
internal fun PremiumToolEntry(
    backStackEntry: NavBackStackEntry,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController
) {
    // A missing or null "tool" argument becomes an empty string, so PremiumToolScreen always
    // receives a non-null id and must handle "" itself.
    val tool = backStackEntry.arguments?.getString("tool").orEmpty()
    PremiumToolScreen(
        toolId = tool,
        sessionViewModel = sessionViewModel,
        onNavigate = { route -> navController.navigate(route) },
        onBack = { navController.popBackStack() }
    )
}