package com.example.presentation.sensihub

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// ── PREMIUM TILE ──
data class PremiumTile(
    val key: String,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val colors: List<Color>,
    val route: String,
    val needsShizuku: Boolean = false
)
