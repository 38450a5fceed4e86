/*
 * Holds two home-screen composables: a timed banner carousel and a notice card. The carousel sorts
 * the banners and keeps the shown position in remembered state. A coroutine loop keyed to the
 * banner count advances that position. A tap goes either to an external viewer or to the caller's
 * navigation callback. The notice card simply stacks the given lines.
 */
package com.example.presentation.common

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.models.BannerDto
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.goldAccent
import com.example.ui.theme.goldBackground
import com.example.ui.theme.textPrimary
import kotlinx.coroutines.delay

/**
 * Shows one banner at a time, in sortOrder, moving on every 4 s. A link starting with "http"
 * opens outside the app; any other non-blank link is an app route.
 */
@Composable
fun BannerSlider(banners: List<BannerDto>, onNavigate: (String) -> Unit) {
    // Returning early on an empty list keeps every modulo below from dividing by zero.
    if (banners.isEmpty()) return
    val context = LocalContext.current
    // sortedBy is stable, so banners with equal sortOrder keep their input order.
    val sorted = banners.sortedBy { it.sortOrder }
    var index by remember { mutableIntStateOf(0) }
    // Keyed on the count, the loop restarts when banners are added or removed and is cancelled
    // when the slider leaves composition.
    LaunchedEffect(sorted.size) {
        while (true) {
            delay(4000L)
            // Wraps at the end: with three banners the index runs 0, 1, 2, 0.
            index = (index + 1) % sorted.size
        }
    }
    // The extra modulo covers a list that shrank before the loop restarted: index 2 with two
    // banners left shows banner 0.
    val banner = sorted[index % sorted.size]
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp)
            .background(
                Brush.linearGradient(listOf(gamingBluePrimary, Color(0xFF4C1D95))),
                RoundedCornerShape(18.dp)
            )
            .clickable {
                // The http prefix also matches https links; a blank link makes the tap do nothing.
                if (banner.link.startsWith("http")) {
                    // runCatching drops any failure to start the viewer, such as no app handling
                    // the URI, instead of letting it crash the screen.
                    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.link))) }
                } else if (banner.link.isNotBlank()) {
                    onNavigate(banner.link)
                }
            }
    ) {
        // Without an image, the gradient background shows through under the text.
        if (banner.imageUrl.isNotBlank()) {
            AsyncImage(
                model = banner.imageUrl,
                contentDescription = banner.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
        // Drawn after the image, so Box stacks the text on top of it.
        Column(modifier = Modifier.align(Alignment.BottomStart).padding(14.dp)) {
            Text(banner.title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            if (banner.subtitle.isNotBlank()) Text(banner.subtitle, color = Color.White, fontSize = 12.sp)
        }
        // One dot per banner, the current one white.
        Row(modifier = Modifier.align(Alignment.BottomEnd).padding(14.dp)) {
            sorted.indices.forEach { i ->
                Box(
                    Modifier
                        .padding(start = 4.dp)
                        .size(6.dp)
                        .background(if (i == index % sorted.size) Color.White else Color.White.copy(alpha = 0.4f), CircleShape)
                )
            }
        }
    }
}

/** The admin's active notices, one line each, on an amber card. */
@Composable
fun AdminNoticeBanner(texts: List<String>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = goldBackground),
        border = BorderStroke(1.dp, goldAccent)
    ) {
        Row(modifier = Modifier.padding(14.dp)) {
            Icon(Icons.Default.Campaign, contentDescription = null, tint = goldAccent)
            Spacer(Modifier.width(10.dp))
            Column {
                // An empty list still draws the card, with only the icon.
                texts.forEach { Text(it, color = textPrimary, fontSize = 13.sp) }
            }
        }
    }
}
