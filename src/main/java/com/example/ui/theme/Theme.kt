/*
 * Wraps content in MaterialTheme, using a colour scheme built from the Color.kt getters and the
 * shared typography from Type.kt. darkTheme defaults to AppThemeState.isDark, so reading it here
 * makes this composable recompose when the mode changes.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Blue-white light theme with dark text. Screens that use `navyXxx` colors
 * pick up the dark equivalents automatically (see Color.kt) — so even literal
 * usages adapt without per-call branching.
 */
@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = AppThemeState.isDark,
    // Not used; the palette is fixed.
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The argument only chooses which builder runs. Every getter still resolves through
    // AppThemeState.isDark, so passing a value that differs from it gives a dark scheme filled
    // with light values, or the reverse.
    val colorScheme = if (darkTheme) {
        // Only this branch sets the surfaceContainer slots, mapping them onto the navy surfaces.
        // onTertiary is left to the library default here.
        darkColorScheme(
            primary = gamingBlueLight,
            onPrimary = Color.White,
            primaryContainer = gamingBlueSurface,
            onPrimaryContainer = gamingBlueDark,
            secondary = gamingBlueGlow,
            onSecondary = Color.White,
            secondaryContainer = navySurfaceVariant,
            onSecondaryContainer = textPrimary,
            tertiary = goldAccentLight,
            background = navyBackground,
            onBackground = textPrimary,
            surface = navySurface,
            onSurface = textPrimary,
            surfaceVariant = navySurfaceVariant,
            onSurfaceVariant = textSecondary,
            error = statusRejected,
            onError = Color.White,
            outline = navyBorder,
            outlineVariant = cleanBorderBlue,
            surfaceContainer = navySurface,
            surfaceContainerHigh = navySurfaceVariant,
            surfaceContainerHighest = navySurfaceVariant
        )
    } else {
        // Here onTertiary is set to white to pair with the goldAccent tertiary, while the
        // surfaceContainer slots keep lightColorScheme's defaults.
        lightColorScheme(
            primary = gamingBluePrimary,
            onPrimary = Color.White,
            primaryContainer = gamingBlueSurface,
            onPrimaryContainer = gamingBlueDark,
            secondary = gamingBlueBright,
            onSecondary = Color.White,
            secondaryContainer = whiteSurfaceVariant,
            onSecondaryContainer = textPrimary,
            tertiary = goldAccent,
            onTertiary = Color.White,
            background = navyBackground,
            onBackground = textPrimary,
            surface = navySurface,
            onSurface = textPrimary,
            surfaceVariant = navySurfaceVariant,
            onSurfaceVariant = textSecondary,
            error = statusRejected,
            onError = Color.White,
            outline = navyBorder,
            outlineVariant = cleanBorderBlue
        )
    }

    // getTypography returns the same instance on every call, so recomposition never hands
    // MaterialTheme a new Typography object.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = getTypography(),
        content = content
    )
}
