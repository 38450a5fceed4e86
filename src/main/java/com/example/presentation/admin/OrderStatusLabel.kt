/*
 * Renders a small bold status chip for an order, mapping its raw status string to a display label
 * and a theme colour.
 */
package com.example.presentation.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.models.TopUpOrderDto
import com.example.ui.theme.ExecuteGreen
import com.example.ui.theme.GoldAccentLight
import com.example.ui.theme.StatusRejected

@Composable
internal fun OrderStatusLabel(order: TopUpOrderDto) {
    // Any status other than the three known ones, including misspelt or new values, shows as
    // PENDING.
    val label = when (order.status) {
        "delivered" -> "COMPLETED"
        "processing" -> "PROCESSING"
        "rejected" -> "CANCELLED"
        else -> "PENDING"
    }
    // Colour distinguishes only delivered and rejected orders; processing and pending share the
    // gold accent.
    Text(
        text = label,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = when (order.status) {
            "delivered" -> ExecuteGreen
            "rejected" -> StatusRejected
            else -> GoldAccentLight
        },
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
