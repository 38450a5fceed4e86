/*
 * Defines the prayer-time calculation presets, each pairing a display label with a Fajr angle and
 * an Isha angle.
 */
package com.example.core.islamic

enum class CalcMethod(
    val label: String,
    val fajrAngle: Double,
    val ishaAngle: Double,
    val ishaMinutes: Int = 0, // non-zero only where ishaAngle is 0.0 (Makkah/Qatar)
) {
    KARACHI("University of Islamic Sciences, Karachi (বাংলাদেশে প্রচলিত)", 18.0, 18.0),
    MWL("Muslim World League", 18.0, 17.0),
    ISNA("ISNA (North America)", 15.0, 15.0),
    EGYPT("Egyptian General Authority of Survey", 19.5, 17.5),
    /**
     * MAKKAH and QATAR set ishaAngle to 0.0 with ishaMinutes 90; every other entry keeps the
     * default of 0 minutes.
     */
    MAKKAH("Umm al-Qura University, Makkah", 18.5, 0.0, ishaMinutes = 90),
    DUBAI("Dubai (UAE)", 18.2, 18.2),
    KUWAIT("Kuwait", 18.0, 17.5),
    QATAR("Qatar", 18.0, 0.0, ishaMinutes = 90),
    SINGAPORE("Singapore / Malaysia", 20.0, 18.0),
    TURKEY("Diyanet, Turkey", 18.0, 17.0),
}
