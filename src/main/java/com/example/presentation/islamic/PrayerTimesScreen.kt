/*
 * Shows and edits the prayer-time preferences: city, method and madhab pickers, a locate button,
 * the notification switches, per-prayer times with minute offsets, and a daily reminder. All
 * values live in PrayerPrefs, and the screen keeps only a version counter. Each edit writes to
 * PrayerPrefs and then calls changed(), which reschedules every alarm and bumps the counter, so
 * each read keyed on it runs again. Admin settings from the repository are merged in through
 * applyPrayerDefaults, which the hub screen also calls.
 */
package com.example.presentation.islamic

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.example.core.islamic.CalcMethod
import com.example.core.islamic.Cities
import com.example.core.islamic.Madhab
import com.example.core.islamic.Prayer
import com.example.core.islamic.PrayerPrefs
import com.example.core.islamic.PrayerScheduler
import com.example.data.models.PrayerSettingsDto
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch

/** Today's prayer times for the chosen city, method and madhab, with the reminder switches. */
@Composable
fun PrayerTimesScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Bumped after every change to the preferences, so everything below reads them again.
    val version = remember { mutableIntStateOf(0) }
    // This flag is set when the locate button is tapped and handed to handlePrayerTimesLocation.
    // While it is true, the button is disabled and shows the searching label.
    val locating = remember { mutableStateOf(false) }
    // The flow is remembered, so it is built once; the state starts as null.
    val settings by remember { ContentRepository().observePrayerSettings() }.collectAsState(initial = null)

    // This effect runs again for each new settings value.
    LaunchedEffect(settings) {
        // The null initial value returns early without bumping version, so nothing is re-read
        // until real settings arrive.
        applyPrayerDefaults(context, settings ?: return@LaunchedEffect)
        version.intValue += 1
    }

    fun changed() {
        // Alarms are rebuilt from the stored preferences, so each caller writes to PrayerPrefs
        // before calling changed().
        PrayerScheduler.rescheduleAll(context)
        version.intValue += 1
    }

    // The permission result is ignored: location handling runs once the request returns, whatever
    // the user chose.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        scope.launch { handlePrayerTimesLocation(context, locating, version) }
    }

    Scaffold(
        topBar = { AppTopBar("নামাজের সময়", true, onBack) },
        containerColor = navyBackground
    ) { pad ->
        // Reading version makes this block recompose after each change.
        val v = version.intValue
        // city and times are read once per version value and stay fixed until changed() or a
        // settings update bumps it.
        val city = remember(v) { PrayerPrefs.city(context) }
        // Each times.get(p) is an epoch-millisecond instant, since it goes straight into
        // Date(long) below.
        val times = remember(v) { PrayerPrefs.timesFor(context, System.currentTimeMillis()) }
        // Keyed on the time zone id, the formatter is rebuilt only when the zone changes. Times
        // print on the city's clock in a form such as 05:07 AM, not on the device's clock.
        val format = remember(city.tz) {
            SimpleDateFormat("hh:mm a", Locale.US).apply { timeZone = TimeZone.getTimeZone(city.tz) }
        }
        val notificationsOn = remember(v) { PrayerPrefs.notificationsOn(context) }
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The picker reports an index into the same list that built its labels, so
            // Cities.list[it] is the city that was tapped.
            Picker("শহর", city.name, Cities.list.map { it.name }) {
                PrayerPrefs.setCity(context, Cities.list[it]); changed()
            }
            // Method and madhab are read without remember(v); they still refresh because this
            // block recomposes whenever v changes.
            Picker("পদ্ধতি", PrayerPrefs.method(context).label, CalcMethod.entries.map { it.label }) {
                PrayerPrefs.setMethod(context, CalcMethod.entries[it]); changed()
            }
            Picker("মাযহাব", PrayerPrefs.madhab(context).label, Madhab.entries.map { it.label }) {
                PrayerPrefs.setMadhab(context, Madhab.entries[it]); changed()
            }
            // locating is set before the permission check, so both paths disable the button. With
            // coarse location already granted the lookup starts at once; otherwise coarse and fine
            // location are requested, and the launcher callback starts the lookup.
            Button(
                onClick = {
                    locating.value = true
                    val granted = ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                    if (granted) scope.launch { handlePrayerTimesLocation(context, locating, version) }
                    else permission.launch(
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    )
                },
                enabled = !locating.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
            ) {
                Icon(Icons.Default.MyLocation, null)
                Text(if (locating.value) "  লোকেশন খোঁজা হচ্ছে…" else "  আমার লোকেশন ব্যবহার করুন")
            }
            // This is the master switch: turning it off disables every per-prayer switch through
            // enabled = notificationsOn.
            SwitchRow("নামাজের নোটিফিকেশন", notificationsOn, true) {
                PrayerPrefs.setNotificationsOn(context, it); changed()
            }
            Card(colors = CardDefaults.cardColors(containerColor = navySurface)) {
                Column(Modifier.padding(12.dp)) {
                    // Rows follow the Prayer enum order. Each test tag is a fixed prefix plus the
                    // constant's name.
                    Prayer.entries.forEach { p ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(p.label, color = textPrimary, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            Text(
                                format.format(Date(times.get(p))), color = textPrimary, fontSize = 16.sp,
                                modifier = Modifier.testTag("time_${p.name}")
                            )
                            // Minutes added to this prayer's time (and its alarm).
                            val offset = remember(v) { PrayerPrefs.offset(context, p) }
                            // A tap writes the remembered offset minus one, then changed() bumps v
                            // so the offset is read again; a stored 0 becomes −1.
                            TextButton({ PrayerPrefs.setOffset(context, p, offset - 1); changed() }, Modifier.testTag("minus_${p.name}")) { Text("−") }
                            // %+d always prints a sign: 3 shows as +3, −2 as -2, and 0 as +0.
                            Text("%+d".format(offset), color = textSecondary, fontSize = 12.sp)
                            TextButton({ PrayerPrefs.setOffset(context, p, offset + 1); changed() }, Modifier.testTag("plus_${p.name}")) { Text("+") }
                            // checked is re-read for each version, so the switch moves only after
                            // setNotify and changed() have run.
                            Switch(
                                checked = remember(v) { PrayerPrefs.notify(context, p) },
                                onCheckedChange = { PrayerPrefs.setNotify(context, p, it); changed() },
                                enabled = notificationsOn,
                                modifier = Modifier.testTag("notify_${p.name}")
                            )
                        }
                    }
                }
            }
            // The daily reminder does not depend on the master notification switch.
            SwitchRow("দৈনিক রিমাইন্ডার", remember(v) { PrayerPrefs.reminderOn(context) }, true) {
                PrayerPrefs.setReminderOn(context, it); changed()
            }
            // Only whole hours are offered and the index equals the hour: picking "07:00" calls
            // setReminderTime(context, 7, 0). The label prints the stored hour and minute, so a
            // stored 07:30 still shows as 07:30.
            Picker(
                "রিমাইন্ডারের সময়",
                "%02d:%02d".format(PrayerPrefs.reminderHour(context), PrayerPrefs.reminderMinute(context)),
                (0..23).map { "%02d:00".format(it) }
            ) { PrayerPrefs.setReminderTime(context, it, 0); changed() }
        }
    }
}

/**
 * The admin's defaults: city, method and madhab apply until the user chooses a city or a method;
 * the Hijri correction until the user sets one; the reminder text is the prayer notification's.
 */
internal fun applyPrayerDefaults(context: Context, settings: PrayerSettingsDto) {
    // The admin city applies only when no city is stored and its name exactly matches a Cities
    // entry; an unknown name leaves the city unchanged.
    if (!PrayerPrefs.hasCity(context)) {
        Cities.list.firstOrNull { it.name == settings.defaultCity }?.let { PrayerPrefs.setCity(context, it) }
    }
    // hasMethod gates the madhab too, so once a method is stored the madhab is left alone even if
    // the user never picked one.
    if (!PrayerPrefs.hasMethod(context)) {
        // valueOf throws for a name that is not in the enum. Each runCatching absorbs only its own
        // failure, so a bad method name still lets the madhab be set.
        runCatching { PrayerPrefs.setMethod(context, CalcMethod.valueOf(settings.defaultMethod)) }
        runCatching { PrayerPrefs.setMadhab(context, Madhab.valueOf(settings.defaultMadhab)) }
    }
    // This runs on every settings update, whatever the user has chosen, so PrayerPrefs must sort
    // out which correction wins.
    PrayerPrefs.setAdminDefaults(context, settings.hijriAdjustment, settings.reminderText)
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    // The label doubles as the switch's test tag, so renaming the text also changes the tag that
    // tests look for.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textPrimary, modifier = Modifier.weight(1f))
        Switch(checked, onChange, enabled = enabled, modifier = Modifier.testTag(label))
    }
}

/** A button that shows the current choice and opens the list to pick another (by index). */
@Composable
internal fun Picker(label: String, current: String, options: List<String>, onPick: (Int) -> Unit) {
    // Each Picker keeps its own open flag, so the several pickers on the screen never share a
    // menu.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            Text("$label: $current", color = textSecondary)
        }
        // Choosing an item closes the menu and then reports its index; dismissing without a choice
        // reports nothing.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEachIndexed { i, o ->
                DropdownMenuItem(text = { Text(o) }, onClick = { open = false; onPick(i) })
            }
        }
    }
}
