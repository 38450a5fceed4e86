package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.presentation.admin.AdminAutoPayGatewayScreen
import com.example.presentation.admin.AdminCompaniesScreen
import com.example.presentation.admin.AdminConfigsScreen
import com.example.presentation.admin.AdminDashboardScreen
import com.example.presentation.admin.AdminModelsScreen
import com.example.presentation.admin.AdminPaymentMethodsScreen
import com.example.presentation.admin.AdminPaymentsScreen
import com.example.presentation.admin.AdminSettingsScreen
import com.example.presentation.admin.AdminUserDevicesScreen
import com.example.presentation.admin.AdminUsersScreen
import com.example.presentation.common.AuthSessionViewModel