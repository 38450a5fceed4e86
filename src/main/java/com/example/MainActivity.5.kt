package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.example.core.navigation.Screen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.profile.ProfileScreen
import com.example.presentation.sensivity.ConfigurationScreen
import com.example.presentation.sensivity.ExecuteScreen
import com.example.presentation.shop.GadgetsShopScreen
import com.example.presentation.topup.TopUpScreen
import com.example.presentation.zikir.ZikirScreen

// Navigation destination content for the sensivity, top-up, support, profile,
// gadgets shop and zikir screens, along with their argument setup helper.

// Declares a navigation argument as a string.
private fun NavArgumentBuilder.stringArgument() {
    type = NavType.StringType
}