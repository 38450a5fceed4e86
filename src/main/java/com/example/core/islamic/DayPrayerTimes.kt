/*
 * Stores one day's prayer times, keyed by Prayer.
 */
package com.example.core.islamic

data class DayPrayerTimes(
    val dateMillis: Long,
    val times: Map<Prayer, Long>,
) {
    /**
     * getValue throws NoSuchElementException when p has no entry in times.
     */
    fun get(p: Prayer): Long = times.getValue(p)
}
