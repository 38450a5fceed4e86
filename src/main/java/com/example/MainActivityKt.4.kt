package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.core.navigation.Screen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.islamic.DuaScreen
import com.example.presentation.islamic.IslamicCalendarScreen
import com.example.presentation.islamic.IslamicVideosScreen
import com.example.presentation.islamic.QiblaScreen
import com.example.presentation.islamic.TasbihScreen

// Navigation destinations that open the Islamic, notification and support screens,
// and the argument setup for ticket routes.
@Composable
fun qiblaDestination(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val upstream: () -> Unit = { navController.popBackStack() }
    // Keyed on navController, the first lambda is kept across recompositions and the screen sees
    // the same instance each time; a new navController replaces it. This holds because the lambda
    // captures nothing but navController.
    val onBack: () -> Unit = remember(navController) { upstream }
    QiblaScreen(onBack = onBack)
}

@Composable
fun tasbihDestination(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val upstream: () -> Unit = { navController.popBackStack() }
    val onBack: () -> Unit = remember(navController) { upstream }
    TasbihScreen(onBack = onBack)
}

@Composable
fun duaDestination(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val upstream: () -> Unit = { navController.popBackStack() }
    val onBack: () -> Unit = remember(navController) { upstream }
    // Navigating pushes Tasbih on top of Dua, so back from Tasbih returns here.
    val screen: () -> Unit = { navController.navigate(Screen.Tasbih.route) }
    val onNavigateTasbih: () -> Unit = remember(navController) { screen }
    DuaScreen(onBack = onBack, onNavigateTasbih = onNavigateTasbih)
}

@Composable
fun islamicCalendarDestination(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val upstream: () -> Unit = { navController.popBackStack() }
    val onBack: () -> Unit = remember(navController) { upstream }
    IslamicCalendarScreen(onBack = onBack)
}

@Composable
fun islamicVideosDestination(
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val upstream: () -> Unit = { navController.popBackStack() }
    val onBack: () -> Unit = remember(navController) { upstream }
    IslamicVideosScreen(onBack = onBack)
}
