/*
 * Holds one service entry's display text, icon, gradient colors and click callback, plus optional
 * premium flags and a badge.
 */
package com.example.presentation.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/**
 * Defaults make an item not premium and not locked, with an empty badge and no custom icon
 * content.
 */
data class ServiceItem(
    val key: String,
    val title: String,
    val description: String,
    val icon: ImageVector,
    val gradientColors: List<Color>,
    val onClick: () -> Unit,
    val requiresPremium: Boolean = false,
    val premiumLocked: Boolean = false,
    val badge: String = "",
    /**
     * Optional custom icon content, given the icon size.
     */
    val iconContent: (@Composable (size: Dp) -> Unit)? = null
)
