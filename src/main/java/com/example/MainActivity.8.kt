package com.example

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.core.navigation.Screen
import com.example.presentation.admin.AdminBannersScreen
import com.example.presentation.admin.AdminHomeCardsScreen
import com.example.presentation.admin.AdminIslamicScreen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.sensihub.GameLauncherScreen
import com.example.presentation.topup.MyTopUpHistoryScreen

// Navigation destinations attached to the app's NavHost. Each destination
// wires its screen to the navigation controller.
fun NavGraphBuilder.gameLauncherDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController
) {
    // The caller's AuthSessionViewModel instance is passed straight through, so this screen reads
    // the same session object as the NavHost that supplied it.
    composable(Screen.GameLauncher.route) {
        // Each call pushes a new back-stack entry with default navigation options, and
        // onNavigateBack pops the top entry.
        val navigate = { route: String -> navController.navigate(route) }
        GameLauncherScreen(
            sessionViewModel = sessionViewModel,
            onNavigate = navigate,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.adminBannersDestination(navController: NavHostController) {
    composable(Screen.AdminBanners.route) {
        AdminBannersScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.adminHomeCardsDestination(navController: NavHostController) {
    composable(Screen.AdminHomeCards.route) {
        AdminHomeCardsScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.adminIslamicDestination(navController: NavHostController) {
    composable(Screen.AdminIslamic.route) {
        AdminIslamicScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.myTopUpHistoryDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController
) {
    composable(Screen.MyTopUpHistory.route) {
        MyTopUpHistoryScreen(
            sessionViewModel = sessionViewModel,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
