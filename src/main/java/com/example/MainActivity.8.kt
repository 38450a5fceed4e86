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
import com.example.presentation.admin.AdminNotificationsScreen
import com.example.presentation.admin.AdminTicketsScreen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.sensihub.GameLauncherScreen
import com.example.presentation.settings.AppSettingsScreen
import com.example.presentation.support.TicketDetailScreen
import com.example.presentation.topup.MyTopUpHistoryScreen