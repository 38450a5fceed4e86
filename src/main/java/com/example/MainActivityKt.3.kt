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
import com.example.presentation.islamic.IslamicHubScreen
import com.example.presentation.islamic.PrayerTimesScreen
import com.example.presentation.payment.PaymentScreen
import com.example.presentation.quran.SurahReaderScreen

@Composable
private fun AnimatedContentScope.surahReaderEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // The fallback of 1 applies only when the entry has no arguments bundle; Bundle.getInt gives 0
    // for a key that is absent.
    val surah = backStackEntry.arguments?.getInt("surah") ?: 1
    val ayah = backStackEntry.arguments?.getInt("ayah") ?: 1
    SurahReaderScreen(
        initialSurah = surah,
        initialAyah = ayah,
        onBack = { navController.popBackStack() },
        onNavigateToSurah = { target ->
            // Replace the current reader with the target surah, clamped to the 114 surahs
            navController.navigate(Screen.QuranSurah.createRoute(target.coerceIn(1, 114), 1)) {
                // With inclusive the old reader entry is popped too, so a chain of surah jumps
                // leaves one reader on the stack and Back leaves the reader instead of stepping
                // through earlier surahs.
                popUpTo(Screen.QuranSurah.route) { inclusive = true }
            }
        }
    )
}

/**
 * Declaring the argument as IntType lets the entries read it with getInt rather than as a string.
 */
private fun NavArgumentBuilder.intNavArgument() {
    type = NavType.IntType
}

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

@Composable
private fun AnimatedContentScope.islamicHubEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Routes from the hub are pushed as given, keeping the hub beneath them.
    IslamicHubScreen(
        onNavigate = { route -> navController.navigate(route) },
        onBack = { navController.popBackStack() }
    )
}

@Composable
private fun AnimatedContentScope.prayerTimesEntry(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    PrayerTimesScreen(
        onBack = { navController.popBackStack() }
    )
}
