package com.example.core.islamic

/** The day's prayer times in the order they occur; label is the Bengali name shown to the user. */
enum class Prayer(val label: String) {
    FAJR("ফজর"),
    SUNRISE("সূর্যোদয়"),
    DHUHR("যোহর"),
    ASR("আসর"),
    MAGHRIB("মাগরিব"),
    ISHA("এশা"),
}
