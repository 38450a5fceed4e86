package com.example

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.example.core.navigation.Screen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.support.NotificationsScreen
import com.example.presentation.support.SupportTicketsScreen
import com.example.presentation.support.TicketDetailScreen

@Composable
fun notificationsDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // Unlike the support list, this callback receives a full route string and navigates to it as
    // given.
    val upstream: (String) -> Unit = { route -> navController.navigate(route) }
    val onNavigate: (String) -> Unit = remember(navController) { upstream }
    val upstream2: () -> Unit = { navController.popBackStack() }
    val onBack: () -> Unit = remember(navController) { upstream2 }
    NotificationsScreen(
        sessionViewModel = sessionViewModel,
        onNavigate = onNavigate,
        onBack = onBack
    )
}

@Composable
fun supportTicketsDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // The callback receives a bare ticket id, not a route; Screen.TicketDetail.createRoute builds
    // the route from it.
    val upstream: (String) -> Unit = { id -> navController.navigate(Screen.TicketDetail.createRoute(id)) }
    val onNavigate: (String) -> Unit = remember(navController) { upstream }
    val upstream2: () -> Unit = { navController.popBackStack() }
    val onBack: () -> Unit = remember(navController) { upstream2 }
    SupportTicketsScreen(
        sessionViewModel = sessionViewModel,
        onNavigate = onNavigate,
        onBack = onBack
    )
}

// The ticket detail route's "id" argument is a string.
val ticketIdArgument: NavArgumentBuilder.() -> Unit = {
    type = NavType.StringType
}

@Composable
fun ticketDetailDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val arguments = backStackEntry.arguments
    // A missing arguments bundle or a missing "id" both become an empty string, so
    // TicketDetailScreen always gets a non-null id.
    val ticketId = run boardId@{
        val value = arguments?.getString("id")
        if (value == null) return@boardId ""
        val safeTicketId = value
        safeTicketId
    }
    // popBackStack's Boolean result is dropped, so back does nothing visible when the stack cannot
    // pop.
    val upstream: () -> Unit = { navController.popBackStack() }
    val backHandler: () -> Unit = upstream
    val onBack: () -> Unit = remember(navController) { backHandler }
    // This destination always opens the ticket with isAdminMode set to false.
    TicketDetailScreen(
        ticketId = ticketId,
        sessionViewModel = sessionViewModel,
        isAdminMode = false,
        onBack = onBack
    )
}
