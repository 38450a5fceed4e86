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

@Composable
private fun AnimatedContentScope.sensivityConfigurationEntry(
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // A missing argument becomes an empty string, so ConfigurationScreen never receives null and
    // the flow continues with blank ids.
    val companyId = entry.arguments?.getString("companyId") ?: ""
    val modelId = entry.arguments?.getString("modelId") ?: ""
    val modelName = entry.arguments?.getString("modelName") ?: ""
    ConfigurationScreen(
        companyId = companyId,
        modelId = modelId,
        modelName = modelName,
        onConfigurationComplete = { config ->
            navController.navigate(Screen.SensivityExecute.createRoute(companyId, modelId, config.configId))
        },
        onBack = { navController.popBackStack() }
    )
}

@Composable
private fun AnimatedContentScope.sensivityExecuteEntry(
    sessionVM: AuthSessionViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // These keys must match the argument names in Screen.SensivityExecute's route, or each value
    // silently falls back to an empty string.
    val companyId = entry.arguments?.getString("companyId") ?: ""
    val modelId = entry.arguments?.getString("modelId") ?: ""
    val configId = entry.arguments?.getString("configId") ?: ""
    // On finish, the stack is popped up to and including SensivityCompany if it is present, so
    // back from Home does not return into the sensivity flow.
    ExecuteScreen(
        companyId = companyId,
        modelId = modelId,
        configId = configId,
        sessionViewModel = sessionVM,
        onFinish = { navController.navigate(Screen.Home.route) { popUpTo(Screen.SensivityCompany.route) { inclusive = true } } }
    )
}