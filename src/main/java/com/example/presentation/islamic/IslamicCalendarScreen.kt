/*
 * Shows today's Hijri date above the Gregorian date. It lets the user shift the Hijri date by
 * whole days and lists the Hijri month names, with the current month highlighted. The day
 * correction lives in PrayerPrefs: the screen loads it into local state, writes each change back
 * and reads it again, so the stored value is what the screen shows.
 */
package com.example.presentation.islamic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.islamic.IslamicLibrary
import com.example.core.islamic.PrayerPrefs
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Today's Hijri date, the day correction for local moon sighting, and the year's months. */
@Composable
fun IslamicCalendarScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // This int state drives both the correction label and the remembered date key.
    var adjust by remember { mutableIntStateOf(PrayerPrefs.hijriAdjust(context)) }
    // Keyed on adjust, so each correction recomputes the date. hijriDate receives only the
    // context, so the new correction can reach it only through what PrayerPrefs stored.
    val today = remember(adjust) { IslamicLibrary.hijriDate(context) }
    Scaffold(
        topBar = { AppTopBar("হিজরি ক্যালেন্ডার", true, onBack) },
        containerColor = navyBackground
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(today.toString(), color = textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // Locale.US fixes English day and month names whatever the device language is. The
            // device's default time zone applies, and the date is taken when this line composes.
            Text(SimpleDateFormat("EEEE, d MMMM yyyy", Locale.US).format(Date()), color = textSecondary)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The step is write, then read back, so the label shows what PrayerPrefs actually
                // holds after setHijriAdjust, not simply adjust − 1.
                OutlinedButton(onClick = {
                    PrayerPrefs.setHijriAdjust(context, adjust - 1); adjust = PrayerPrefs.hijriAdjust(context)
                }) { Text("−১ দিন") }
                Text("সংশোধন: $adjust", color = textSecondary)
                OutlinedButton(onClick = {
                    PrayerPrefs.setHijriAdjust(context, adjust + 1); adjust = PrayerPrefs.hijriAdjust(context)
                }) { Text("+১ দিন") }
            }
            // i is zero-based and is compared as i + 1, so the first name pairs with month 1; for
            // example, i = 8 matches today.month 9.
            IslamicLibrary.hijriMonths.forEachIndexed { i, name ->
                val current = i + 1 == today.month
                // Only the current month gets white bold text on the accent background; every
                // other month uses the surface colour.
                Text(
                    "${IslamicLibrary.bn(i + 1)}. $name",
                    color = if (current) Color.White else textPrimary,
                    fontWeight = if (current) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.fillMaxWidth()
                        .background(if (current) gamingBluePrimary else navySurface, RoundedCornerShape(8.dp))
                        .padding(12.dp)
                )
            }
        }
    }
}
