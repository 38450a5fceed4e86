package com.example.presentation.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Placeholder art for the tasbih: one solid bead of the given size. */
@Composable
fun TasbihIcon(size: Dp, color: Color = Color.White) {
    Box(Modifier.size(size).background(color, CircleShape))
}
