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
import com.example.presentation.shop.MyOrdersScreen

@Composable
internal fun AdminShopOrdersEntry(
    backStackEntry: NavBackStackEntry,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController
) {
    AdminShopOrdersScreen(
        sessionViewModel = sessionViewModel,
        onBack = { navController.popBackStack() }
    )
}

@Composable
internal fun AdminTopUpOrdersEntry(
    backStackEntry: NavBackStackEntry,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController
) {
    AdminTopUpOrdersScreen(
        sessionViewModel = sessionViewModel,
        onBack = { navController.popBackStack() }
    )
}

@Composable
internal fun PlanEntry(
    backStackEntry: NavBackStackEntry,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController
) {
    // Only a positive amount is put into the payment route; zero or a negative amount opens the
    // plain payment route with no amount.
    PlanScreen(
        sessionViewModel = sessionViewModel,
        onBack = { navController.popBackStack() },
        onBuy = { amount ->
            val route = if (amount > 0) Screen.PaymentWithAmount.createRoute(amount) else Screen.Payment.route
            navController.navigate(route)
        }
    )
}

@Composable
internal fun MyOrdersEntry(
    backStackEntry: NavBackStackEntry,
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController
) {
    MyOrdersScreen(
        sessionViewModel = sessionViewModel,
        onBack = { navController.popBackStack() }
    )
}

@Composable
internal fun QuranHomeEntry(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    // Both surah number and starting ayah are encoded into the surah route by createRoute.
    QuranHomeScreen(
        onOpenSurah = { surahNumber, startAyah ->
            navController.navigate(Screen.QuranSurah.createRoute(surahNumber = surahNumber, startAyah = startAyah))
        },
        onBack = { navController.popBackStack() }
    )
}

// Integer route arguments of the Quran surah route
internal fun NavArgumentBuilder.intArgument() {
    type = NavType.IntType
}
