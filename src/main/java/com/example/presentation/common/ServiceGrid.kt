/*
 * Shows service cards in rows of three, and each card fades in after a delay tied to its overall
 * position. ServiceGrid splits the list into rows and numbers each card from startIndex, so
 * several grids on one screen form a single fade sequence. Each card holds its own shown flag,
 * which starts one timed effect and then an alpha animation. The card draws a gradient icon tile
 * with optional overlays, a title, and an optional tag.
 */
package com.example.presentation.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.goldAccent
import com.example.ui.theme.navyBorder
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import kotlinx.coroutines.delay

/**
 * Service cards, three to a row. [startIndex] is the position of the first card among all grids
 * on the screen: cards fade in one after another in that order.
 */
@Composable
fun ServiceGrid(services: List<ServiceItem>, startIndex: Int = 0) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // chunked(3) yields full rows plus a shorter last one: 7 items give rows of 3, 3 and 1.
        services.chunked(3).forEachIndexed { row, chunk ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // For example, with startIndex 6, row 1 and col 2, the position is 6 + 3 + 2 = 11.
                chunk.forEachIndexed { col, item ->
                    ServiceCard(item, startIndex + row * 3 + col, Modifier.weight(1f))
                }
                // Empty slots keep the last row's cards the same width as the others.
                repeat(3 - chunk.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun ServiceCard(item: ServiceItem, position: Int, modifier: Modifier) {
    // remember keeps the flag across recompositions, so the fade plays once each time a card
    // enters composition, not on every redraw.
    var shown by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // Position 11 waits 440 ms, then alpha runs from 0 to 1 over 250 ms.
        delay(40L * position)
        shown = true
    }
    val alpha by animateFloatAsState(if (shown) 1f else 0f, tween(250), label = "service")
    Card(
        onClick = item.onClick,
        modifier = modifier.alpha(alpha),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface),
        border = BorderStroke(1.dp, navyBorder)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The tiles are stacked in one Box: the gradient tile, then any iconContent at the
            // bottom end, then the lock at the top end.
            Box {
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .background(Brush.linearGradient(item.gradientColors), RoundedCornerShape(14.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(item.icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(24.dp))
                }
                item.iconContent?.let { content ->
                    Box(modifier = Modifier.align(Alignment.BottomEnd)) { content(14.dp) }
                }
                // The lock icon follows premiumLocked, while the PRO tag below follows
                // requiresPremium; each flag acts on its own.
                if (item.premiumLocked) {
                    Icon(
                        Icons.Default.Lock,
                        contentDescription = "Premium",
                        tint = goldAccent,
                        modifier = Modifier.align(Alignment.TopEnd).size(14.dp)
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // Titles wrap to two lines at most.
            Text(
                item.title,
                color = textPrimary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
            // A non-blank badge always wins. Otherwise the tag is "PRO" when requiresPremium is
            // set, and with neither there is no tag line.
            val tag = item.badge.ifBlank { if (item.requiresPremium) "PRO" else "" }
            if (tag.isNotBlank()) {
                Text(tag, color = goldAccent, fontSize = 9.sp, fontWeight = FontWeight.Black)
            }
        }
    }
}
