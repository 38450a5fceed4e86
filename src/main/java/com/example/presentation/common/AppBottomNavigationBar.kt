/*
 * Builds the tab list for the current user and draws one item per tab, highlighting the tab whose
 * route equals currentRoute.
 */
package com.example.presentation.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.core.navigation.Screen
import com.example.ui.theme.navySurface

/**
 * Bottom bar of the main screens. Admins get an extra Admin tab that opens the admin dashboard.
 * Tapping the tab of the current screen does nothing.
 */
@Composable
fun AppBottomNavigationBar(
    currentRoute: String,
    isAdmin: Boolean,
    onNavigate: (String) -> Unit
) {
    // Insertion order is display order; Admin is appended last, giving five tabs for admins and
    // four for everyone else.
    val tabs = buildList {
        add(Triple("Home", Icons.Default.Home, Screen.Home.route))
        add(Triple("Top Up", Icons.Default.Diamond, Screen.TopUp.route))
        add(Triple("Shop", Icons.Default.ShoppingBag, Screen.GadgetsShop.route))
        add(Triple("Profile", Icons.Default.AccountCircle, Screen.Profile.route))
        if (isAdmin) add(Triple("Admin", Icons.Default.AdminPanelSettings, Screen.AdminDashboard.route))
    }
    NavigationBar(containerColor = navySurface) {
        // Selection compares route strings exactly, so a currentRoute that carries extra arguments
        // matches no tab and none is highlighted.
        tabs.forEach { (label, icon: ImageVector, route) ->
            NavigationBarItem(
                selected = route == currentRoute,
                onClick = { if (route != currentRoute) onNavigate(route) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) }
            )
        }
    }
}
