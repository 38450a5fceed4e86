package com.example.data.models

/**
 * Global prayer defaults.
 */
data class PrayerSettingsDto(
    val defaultCity: String = "Dhaka",
    /** Calculation method id, e.g. "KARACHI". */
    val defaultMethod: String = "KARACHI",
    /** Madhab id, e.g. "HANAFI". */
    val defaultMadhab: String = "HANAFI",
    /** Hijri-date day adjustment. */
    val hijriAdjustment: Int = 0,
    /** Default prayer reminder text. */
    val reminderText: String = "নামাজের সময় হয়েছে — সময়মতো নামাজ আদায় করুন।",
    val updatedAt: Long = System.currentTimeMillis()
)
