/*
 * Finishes a location lookup. It first clears the locating flag. If PrayerPrefs returns a current
 * location, it stores that location as the prayer city, reschedules through PrayerScheduler, bumps
 * a version counter and shows a short toast. If not, it shows a longer toast.
 */
package com.example.presentation.islamic

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.core.islamic.City
import com.example.core.islamic.PrayerPrefs
import com.example.core.islamic.PrayerScheduler
import java.util.TimeZone

internal suspend fun handlePrayerTimesLocation(
    context: Context,
    locating: MutableState<Boolean>,
    version: MutableIntState
) {
    val loc = PrayerPrefs.currentLocation(context)
    // Cleared before the null check, so the locating indicator stops whether or not a location was
    // found.
    locating.value = false
    if (loc != null) {
        PrayerPrefs.setCity(
            context,
            City(
                "আমার লোকেশন",
                loc.latitude,
                loc.longitude,
                TimeZone.getDefault().id
            )
        )
        PrayerScheduler.rescheduleAll(context)
        // Incremented only after setCity and rescheduling, so anything keyed on this version sees
        // the newly stored city.
        version.intValue += 1
        Toast.makeText(
            context,
            "লোকেশন সেট হয়েছে",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        Toast.makeText(
            context,
            "লোকেশন পাওয়া যায়নি — GPS/লোকেশন চালু করুন বা শহর বেছে নিন",
            Toast.LENGTH_LONG
        ).show()
    }
}
