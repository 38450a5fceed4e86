package com.example.core.islamic

import android.content.Context
import java.time.Instant
import java.time.ZoneId
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField

/** Shared Islamic text helpers: Hijri month names, Bengali digits, and the Hijri date. */
object IslamicLibrary {
    val hijriMonths = listOf(
        "মুহাররম", "সফর", "রবিউল আউয়াল", "রবিউস সানি", "জমাদিউল আউয়াল", "জমাদিউস সানি",
        "রজব", "শাবান", "রমজান", "শাওয়াল", "জিলকদ", "জিলহজ",
    )

    /** The number written with Bengali digits (০-৯). */
    fun bn(n: Int): String = n.toString().map { if (it in '0'..'9') '০' + (it - '0') else it }.joinToString("")

    /**
     * The Hijri (Umm al-Qura) date of the Gregorian day that holds millis in the chosen city's
     * zone, moved by PrayerPrefs.hijriAdjust days for local moon sighting.
     */
    fun hijriDate(ctx: Context, millis: Long = System.currentTimeMillis()): HijriDate {
        val day = Instant.ofEpochMilli(millis).atZone(ZoneId.of(PrayerPrefs.city(ctx).tz)).toLocalDate()
            .plusDays(PrayerPrefs.hijriAdjust(ctx).toLong())
        val h = HijrahDate.from(day)
        return HijriDate(h.get(ChronoField.DAY_OF_MONTH), h.get(ChronoField.MONTH_OF_YEAR), h.get(ChronoField.YEAR))
    }
}
