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
import com.example.presentation.sensihub.PremiumToolScreen
import com.example.presentation.sensihub.SensiHubScreen
import com.example.presentation.shop.MyOrdersScreen