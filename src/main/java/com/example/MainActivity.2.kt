package com.example

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController

import com.example.core.navigation.Screen
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AuthSessionViewModel

/**
 * Central navigation host.
 * Screen composables are mapped to their [Screen] route here.
 */
@Composable
fun AppNavigation() {
    val navController = rememberNavController()
    val sessionViewModel: AuthSessionViewModel = viewModel()
    // Application context, so the long-running collector does not keep the Activity alive.
    val context = LocalContext.current.applicationContext
    val currentUser by sessionViewModel.currentUser.collectAsState()
    // Keyed on the user id, so a sign-in, sign-out or account switch cancels the previous
    // collection and starts a new one; with no user nothing is collected.
    LaunchedEffect(currentUser?.userId) {
        val uid = currentUser?.userId ?: return@LaunchedEffect
        AuthRepository().touchLastActive(uid)
        // The same repository instance feeds the flow and the collector.
        val repo = ContentRepository()
        // collect suspends until the effect is cancelled, so nothing placed after it would run.
        repo
            .observeNotifications()
            .collect(AppNotificationCollector(context = context, contentRepository = repo, userId = uid))
    }

    // Forward navigation slides left and back navigation slides right; fade-outs end 100 ms before
    // the 300 ms slides.
    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route,
        enterTransition = {
            slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(300, easing = FastOutSlowInEasing)) + fadeIn(tween(300))
        },
        exitTransition = {
            slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(300, easing = FastOutSlowInEasing)) + fadeOut(tween(200))
        },
        popEnterTransition = {
            slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(300, easing = FastOutSlowInEasing)) + fadeIn(tween(300))
        },
        popExitTransition = {
            slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(300, easing = FastOutSlowInEasing)) + fadeOut(tween(200))
        }
    ) {
        // Use the navigation graph builder
        buildNavGraph(sessionViewModel, navController, this)
    }
}
