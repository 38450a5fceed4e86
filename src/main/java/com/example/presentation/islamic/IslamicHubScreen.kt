/*
 * Opens the Islamic section: a two-column grid with today's Hijri date on top and one card per
 * destination. Each card hands its route string to onNavigate. While the screen is shown it also
 * collects the admin prayer settings. Each update is written into local preferences through
 * applyPrayerDefaults, then the Hijri date is recomputed, so a changed admin correction appears
 * without leaving the screen.
 */
package com.example.presentation.islamic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.OndemandVideo
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material.icons.filled.VolunteerActivism
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.islamic.IslamicLibrary
import com.example.core.navigation.Screen
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** The Islamic section's start: today's Hijri date and one tile per Islamic screen. */
@Composable
fun IslamicHubScreen(onNavigate: (String) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // The admin's defaults (the Hijri correction among them) are applied here too, so the date follows them.
    var hijri by remember { mutableStateOf(IslamicLibrary.hijriDate(context)) }
    // With the Unit key, collection starts once when the screen enters composition and is
    // cancelled when it leaves; collect keeps running while the flow stays open.
    LaunchedEffect(Unit) {
        // Defaults are written before hijriDate runs. That function receives only the context, so
        // new defaults can affect it only once they are stored.
        ContentRepository().observePrayerSettings().collect { applyPrayerDefaults(context, it); hijri = IslamicLibrary.hijriDate(context) }
    }
    // Each entry is label, icon and route, in grid order: with two columns the eight tiles fill
    // four rows, left to right.
    val tiles = listOf(
        Triple("নামাজের সময়", Icons.Default.AccessTime, Screen.PrayerTimes.route),
        Triple("কিবলা", Icons.Default.Explore, Screen.Qibla.route),
        Triple("তাসবিহ", Icons.Default.TouchApp, Screen.Tasbih.route),
        Triple("দোয়া", Icons.Default.VolunteerActivism, Screen.Dua.route),
        Triple("আল-কুরআন", Icons.Default.MenuBook, Screen.Quran.route),
        Triple("হিজরি ক্যালেন্ডার", Icons.Default.CalendarMonth, Screen.IslamicCalendar.route),
        Triple("ইসলামিক ভিডিও", Icons.Default.OndemandVideo, Screen.IslamicVideos.route),
        Triple("জিকির", Icons.Default.Image, Screen.Zikir.route),
    )
    Scaffold(
        topBar = { AppTopBar("ইসলামিক", true, onBack) },
        containerColor = navyBackground
    ) { pad ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // GridItemSpan(2) stretches the date across both columns as a header above the tiles.
            item(span = { GridItemSpan(2) }) {
                Text(
                    hijri.toString(),
                    color = textSecondary, fontSize = 14.sp
                )
            }
            // The triple is destructured here, and a click anywhere on the card navigates with
            // that tile's route.
            items(tiles) { (label, icon, route) ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onNavigate(route) },
                    colors = CardDefaults.cardColors(containerColor = navySurface)
                ) {
                    Column(
                        Modifier.fillMaxWidth().padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The icon has no description, so the label text alone names the tile for
                        // screen readers.
                        Icon(icon, null, tint = gamingBluePrimary, modifier = Modifier.size(32.dp))
                        Spacer(Modifier.height(8.dp))
                        Text(label, color = textPrimary, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}
