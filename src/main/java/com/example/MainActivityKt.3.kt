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