package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.core.navigation.Screen
import com.example.presentation.auth.LoginScreen
import com.example.presentation.auth.RegisterScreen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.payment.PaymentScreen
import com.example.presentation.splash.SplashScreen

@Composable
private fun AnimatedContentScope.SplashDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    SplashScreen(
        viewModel = sessionViewModel,
        onNavigate = { destination ->
            navController.navigate(destination) {
                // Splash is removed so Back from the chosen destination never returns to it.
                popUpTo(Screen.Splash.route) { inclusive = true }
            }
        }
    )
}

@Composable
private fun AnimatedContentScope.LoginDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    LoginScreen(
        viewModel = sessionViewModel,
        onRegisterClick = { navController.navigate(Screen.Register.route) },
        onNavigateToSplash = {
            navController.navigate(Screen.Splash.route) {
                // Login is dropped before Splash so Back cannot reopen it.
                popUpTo(Screen.Login.route) { inclusive = true }
            }
        }
    )
}

@Composable
private fun AnimatedContentScope.RegisterDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    RegisterScreen(
        viewModel = sessionViewModel,
        onBackClick = { navController.popBackStack() },
        onNavigateToSplash = {
            navController.navigate(Screen.Splash.route) {
                // Register is dropped the same way as Login.
                popUpTo(Screen.Register.route) { inclusive = true }
            }
        }
    )
}

@Composable
private fun AnimatedContentScope.PaymentDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    PaymentScreen(
        viewModel = sessionViewModel,
        showLogoutButton = true,
        onBackClick = {
            if (navController.previousBackStackEntry != null) {
                navController.popBackStack()
            } else {
                navController.navigate(Screen.Home.route) {
                    popUpTo(0) { inclusive = true }
                }
            }
        },
        onVerifyClick = {
            navController.navigate(Screen.PaymentVerification.route)
        },
        onLogout = {
            sessionViewModel.logout()
            navController.navigate(Screen.Login.route) {
                // Popping up to 0 with inclusive set clears the whole back stack, so Back after
                // logout cannot return to Payment or any signed-in screen.
                popUpTo(0) { inclusive = true }
            }
        }
    )
}
