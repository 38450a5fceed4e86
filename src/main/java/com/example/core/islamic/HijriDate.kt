/*
 * Formats a stored Hijri day, month and year for display.
 */
package com.example.core.islamic

/** A Hijri (Islamic) calendar date. */
data class HijriDate(val day: Int, val month: Int, val year: Int) {
    /**
     * month is 1-based, and out-of-range values are clamped: month 13 shows the twelfth name, and
     * 0 shows the first.
     */
    val monthName: String get() = IslamicLibrary.hijriMonths[(month - 1).coerceIn(0, 11)]
    override fun toString(): String =
        "${IslamicLibrary.bn(day)} $monthName ${IslamicLibrary.bn(year)} হিজরি"
}
