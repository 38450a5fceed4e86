/*
 * Builds one Material 3 Typography with SansSerif styles for the headline, title, body and label
 * slots. It stores that object once and hands the same instance out through getTypography for
 * MyApplicationTheme. Slots not passed to the constructor, such as the display styles,
 * headlineSmall and labelSmall, keep the library defaults.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Sans-serif type scale
private fun buildTypography(): Typography {
    // This shared zero tracking is used only by headlineLarge, headlineMedium and titleLarge;
    // every other style sets its own letterSpacing.
    val trackingNormal = 0.sp

    // Each lineHeight is larger than its fontSize, but the ratio varies by style. For example,
    // bodyLarge at 16sp with 24sp gives 1.5 times, while headlineLarge at 28sp with 34sp is
    // tighter at about 1.21.
    return Typography(
        // Display / H1 — bold
        headlineLarge = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.Bold,
            fontSize = 28.sp,
            lineHeight = 34.sp,
            letterSpacing = trackingNormal
        ),
        // H2
        headlineMedium = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.Bold,
            fontSize = 22.sp,
            lineHeight = 28.sp,
            letterSpacing = trackingNormal
        ),
        // H3 / Title
        titleLarge = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.SemiBold,
            fontSize = 20.sp,
            lineHeight = 26.sp,
            letterSpacing = trackingNormal
        ),
        // Subhead / Card title
        titleMedium = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            letterSpacing = 0.15.sp
        ),
        // Eyebrow / label
        titleSmall = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            letterSpacing = 0.1.sp
        ),
        // Body
        bodyLarge = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.Normal,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            letterSpacing = 0.5.sp
        ),
        // Small body / caption / muted text
        bodyMedium = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.Normal,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            letterSpacing = 0.25.sp
        ),
        bodySmall = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.Normal,
            fontSize = 12.sp,
            lineHeight = 16.sp,
            letterSpacing = 0.4.sp
        ),
        // Button labels
        labelLarge = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.SemiBold,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            letterSpacing = 0.1.sp
        ),
        // Badge / pill labels
        labelMedium = TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontWeight = FontWeight.Medium,
            fontSize = 12.sp,
            lineHeight = 16.sp,
            letterSpacing = 0.5.sp
        )
    )
}

/**
 * This value is initialised once, when the file's class is first loaded, so the styles are built a
 * single time rather than on each theme call.
 */
private val typography = buildTypography()

/**
 * Returns the cached object, never a fresh one.
 */
fun getTypography() = typography
