/*
 * Holds one admin menu entry: its label texts, icon, accent color and the route it opens.
 */
package com.example.presentation.admin

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class AdminMenuItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val color: Color,
    val route: String
)
