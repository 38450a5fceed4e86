/*
 * Composable UI pieces for the home screen, held as top-level values so each lambda is created
 * once and callers pass the same instance on every recomposition. The icons read shared theme
 * state or fixed resources, and the button contents expect a row receiver.
 */
package com.example.presentation.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCard
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.presentation.common.TasbihIcon
import com.example.ui.theme.AppThemeState

/**
 * The caller chooses the size, which is passed unchanged to TasbihIcon.
 */
val TasbihIconLambda: @Composable (Dp) -> Unit = { size -> TasbihIcon(size = size) }
/**
 * Shows the opposite mode: a dark theme gives the light-mode icon, a light theme the dark-mode
 * one.
 */
val ThemeIconLambda: @Composable () -> Unit = {
    Icon(if (AppThemeState.isDark) Icons.Default.LightMode else Icons.Default.DarkMode, "Theme", tint = Color.White)
}
val NotificationsIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.Notifications, "Notifications", tint = Color.White)
}
/**
 * The RowScope receiver lets this fill a row-based button's content slot, where the Text labels
 * the undescribed icon.
 */
val PlansButtonContentLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.WorkspacePremium, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text("Plans", fontWeight = FontWeight.Bold)
}
val AddMoneyButtonContentLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.AddCard, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text("Add Money", fontWeight = FontWeight.Bold)
}
