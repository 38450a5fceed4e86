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
import com.example.presentation.settings.AppSettingsScreen
import com.example.presentation.support.TicketDetailScreen
import com.example.presentation.topup.MyTopUpHistoryScreen

// Navigation destinations attached to the app's NavHost. Each destination
// wires its screen to the navigation controller.
fun NavGraphBuilder.appSettingsDestination(navController: NavHostController) {
    composable(Screen.AppSettings.route) {
        val navigate = { route: String -> navController.navigate(route) }
        AppSettingsScreen(
            onNavigate = navigate,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.adminBannersDestination(navController: NavHostController) {
    composable(Screen.AdminBanners.route) {
        AdminBannersScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.adminHomeCardsDestination(navController: NavHostController) {
    composable(Screen.AdminHomeCards.route) {
        AdminHomeCardsScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.adminNotificationsDestination(navController: NavHostController) {
    composable(Screen.AdminNotifications.route) {
        AdminNotificationsScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.adminTicketsDestination(navController: NavHostController) {
    // Opening a ticket pushes its detail route on top of this list, so popping the detail returns
    // here.
    composable(Screen.AdminTickets.route) {
        AdminTicketsScreen(
            onOpenTicket = { ticketId -> navController.navigate(Screen.AdminTicketDetail.createRoute(ticketId)) },
            onBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.adminTicketDetailDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController
) {
    // The "id" argument is declared as a string. If it is missing, the ticket ID reaches
    // TicketDetailScreen as an empty string rather than null.
    composable(
        route = Screen.AdminTicketDetail.route,
        arguments = listOf(navArgument("id") { type = NavType.StringType })
    ) { entry ->
        val ticketId = entry.arguments?.getString("id").orEmpty()
        // TicketDetailScreen is a shared screen, and isAdmin = true opens it in admin mode from
        // this route.
        TicketDetailScreen(
            ticketId = ticketId,
            sessionViewModel = sessionViewModel,
            isAdmin = true,
            onBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.adminIslamicDestination(navController: NavHostController) {
    composable(Screen.AdminIslamic.route) {
        AdminIslamicScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

fun NavGraphBuilder.myTopUpHistoryDestination(
    sessionViewModel: AuthSessionViewModel,
    navController: NavHostController
) {
    composable(Screen.MyTopUpHistory.route) {
        MyTopUpHistoryScreen(
            sessionViewModel = sessionViewModel,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
