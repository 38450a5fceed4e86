package com.example

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.core.navigation.Screen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.home.HomeScreen
import com.example.presentation.payment.PaymentVerificationScreen
import com.example.presentation.sensivity.CompanySelectionScreen
import com.example.presentation.sensivity.ModelSelectionScreen

@Composable
private fun companySelectionDestination(
    navController: NavHostController,
    sessionViewModel: AuthSessionViewModel,
) {
    CompanySelectionScreen(
        sessionViewModel = sessionViewModel,
        onCompanySelected = { company ->
            navController.navigate(
                Screen.SensivityModel.createRoute(company.companyId, company.name),
            )
        },
        onBack = { navController.popBackStack() },
        onGoToPlans = { navController.navigate(Screen.Plans.route) },
    )
}

@Composable
private fun modelSelectionDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // A missing argument becomes an empty string rather than null, so ModelSelectionScreen always
    // gets non-null ids.
    val companyId = entry.arguments?.getString("companyId").orEmpty()
    val companyName = entry.arguments?.getString("companyName").orEmpty()

    // The config route reuses this entry's companyId rather than anything on the selected model.
    ModelSelectionScreen(
        companyId = companyId,
        companyName = companyName,
        onModelSelected = { model ->
            navController.navigate(
                Screen.SensivityConfig.createRoute(
                    companyId = companyId,
                    modelId = model.modelId,
                    modelName = model.modelName,
                ),
            )
        },
        onBack = { navController.popBackStack() },
    )
}
