/*
 * Checks the order of PrayerEngine's times, including at high latitude in summer, and that Dhuhr
 * falls at solar noon. It also checks that madhab and per-prayer offsets from PrayerPrefs move
 * only their own prayers, and that the Hijri date in Bengali follows its day adjustment. The last
 * test checks that PrayerPrefs.currentLocation returns a fix only after location permission is
 * granted. Each day is passed as local noon of that date in the given zone.
 */
package com.example.core.islamic

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrayerTimesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val dhaka = TimeZone.getTimeZone("Asia/Dhaka")

    /**
     * Calendar months start at 0, hence m − 1; clear() zeroes the seconds and milliseconds.
     */
    private fun noonOf(tz: TimeZone, y: Int, m: Int, d: Int) =
        Calendar.getInstance(tz).apply { clear(); set(y, m - 1, d, 12, 0) }.timeInMillis

    @Test
    fun timesComeOutInOrderIncludingHighLatitudeSummer() {
        val london = TimeZone.getTimeZone("Europe/London")
        // London at 51.5°N on the June solstice has long twilight, and the times must still come
        // out ordered.
        for ((day, place) in listOf(noonOf(dhaka, 2024, 11, 3) to Triple(23.8103, 90.4125, dhaka),
            noonOf(london, 2024, 6, 21) to Triple(51.5072, -0.1276, london))) {
            val t = PrayerEngine.calculate(day, place.first, place.second, place.third,
                CalcMethod.KARACHI, Madhab.HANAFI, emptyMap())
            val list = Prayer.entries.map { t.get(it) }
            // Prayer.entries must already be in time order, so sorting the list must leave it
            // unchanged.
            assertEquals(list.sorted(), list)
            // Every time must lie in [dateMillis, dateMillis + 24 h).
            assertTrue(list.first() >= t.dateMillis && list.last() < t.dateMillis + 86_400_000L)
        }
    }

    @Test
    fun dhuhrIsAtSolarNoonForLongitudeAndZone() {
        val t = PrayerEngine.calculate(noonOf(dhaka, 2024, 11, 3), 23.8103, 90.4125, dhaka,
            CalcMethod.KARACHI, Madhab.STANDARD, emptyMap())
        // Zone meridian 90°E: -1.65 min for the longitude, -16.4 min equation of time on 3 Nov.
        val solarNoon = t.dateMillis + (11 * 60 + 41.9) * 60_000L
        // The two-minute tolerance covers the rounded correction figures.
        assertTrue(Math.abs(t.get(Prayer.DHUHR) - solarNoon) <= 2 * 60_000L)
    }

    @Test
    fun madhabAndOffsetsFromPrefsMoveTheirPrayers() {
        val day = noonOf(dhaka, 2024, 11, 3)
        PrayerPrefs.setMadhab(ctx, Madhab.STANDARD)
        val standard = PrayerPrefs.timesFor(ctx, day)
        PrayerPrefs.setMadhab(ctx, Madhab.HANAFI)
        PrayerPrefs.setOffset(ctx, Prayer.ISHA, 10)
        val hanafi = PrayerPrefs.timesFor(ctx, day)
        // The Hanafi Asr is expected more than 30 minutes after the standard one.
        assertTrue(hanafi.get(Prayer.ASR) > standard.get(Prayer.ASR) + 30 * 60_000L)
        assertEquals(10 * 60_000L, hanafi.get(Prayer.ISHA) - standard.get(Prayer.ISHA))
        // Fajr is expected to stay the same, since neither the madhab nor the Isha offset affects
        // it.
        assertEquals(standard.get(Prayer.FAJR), hanafi.get(Prayer.FAJR))
    }

    @Test
    fun hijriDateInBengaliWithAdjust() {
        val day = noonOf(dhaka, 2024, 7, 7)
        assertEquals("১ মুহাররম ১৪৪৬ হিজরি", IslamicLibrary.hijriDate(ctx, day).toString())
        PrayerPrefs.setHijriAdjust(ctx, -1)
        // An adjustment of −1 moves the date back one day, across the month and year boundary.
        assertEquals("৩০ জিলহজ ১৪৪৫ হিজরি", IslamicLibrary.hijriDate(ctx, day).toString())
    }

    @Test
    fun currentLocationReturnsTheFixOnlyWithPermission() = runBlocking {
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.3569; longitude = 91.7832; time = System.currentTimeMillis()
        })
        // Without the permission the result is null, even though the provider holds a fix.
        assertNull(PrayerPrefs.currentLocation(ctx))
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(22.3569, PrayerPrefs.currentLocation(ctx)!!.latitude, 1e-9)
    }
}
