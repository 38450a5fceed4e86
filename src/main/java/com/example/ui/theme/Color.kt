/*
 * Defines the app's colour palette as top-level properties that screens read directly. Fixed
 * colours live in private raw constants. Theme-aware getters call pick, which reads
 * AppThemeState.isDark on every access and returns either the light or the dark ARGB value.
 * Because isDark is Compose state, any composable that reads one of these getters during
 * composition is recomposed when AppThemeState changes mode, so nothing here caches a resolved
 * colour. Alias getters at the end forward to the lowercase getters, so they follow the theme in
 * the same way.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ── Backing constants (raw colors) ───────────────────────────────────────────

// Brand blue
@get:JvmName("getGamingBluePrimaryRaw")
val GamingBluePrimary = Color(0xFF1D4ED8)
/**
 * These private raw constants are the same in both modes and can be reached only through the
 * lowercase getters below.
 */
private val GamingBlueBright = Color(0xFF2563EB)
private val GamingBlueLight = Color(0xFF3B82F6)
private val GamingBlueGlow = Color(0xFF60A5FA)

// Cyan names mapped to blue
private val AccentCyan = Color(0xFF2563EB)
private val AccentBlueMuted = Color(0xFF64748B)

// Execute button — green
@get:JvmName("getExecuteGreenRaw")
val ExecuteGreen = Color(0xFF16A34A)
private val ExecuteGreenDark = Color(0xFF15803D)
private val ExecuteGreenGlow = Color(0xFF22C55E)

// Accent gold / amber
private val GoldAccent = Color(0xFFD97706)
/**
 * The JvmName renames the JVM getter, because goldAccentLight below would also compile to
 * getGoldAccentLight and two such getters in one file class clash.
 */
@get:JvmName("getGoldAccentLightRaw")
val GoldAccentLight = Color(0xFFF59E0B)

// Status colors
private val StatusPending = Color(0xFFD97706)
private val StatusApproved = Color(0xFF16A34A)

// Neutral
private val TextOnAccent = Color(0xFFFFFFFF)
private val IslamicGreenDeep = Color(0xFF115E59)

/**
 * The Long arguments are packed ARGB values, as Color(Long) expects. A read outside composition,
 * for example in a click handler, still returns the current mode's colour but subscribes nothing,
 * so that caller is not updated later.
 */
private fun pick(light: Long, dark: Long): Color = if (AppThemeState.isDark) Color(dark) else Color(light)

// ── Theme-aware accessors ────────────────────────────────────────────────────

// BACKGROUNDS — pages, dialogs, overlays
val whiteBackground: Color get() = pick(0xFFFFFFFF, 0xFF0B1120)      // page bg
val navyBackground: Color get() = pick(0xFFF8FAFC, 0xFF0B1120)
val navyDeep: Color get() = pick(0xFFFFFFFF, 0xFF070B14)      // deep / scrim bg

// SURFACES — cards, sheets, dialogs
val whiteSurface: Color get() = pick(0xFFFFFFFF, 0xFF131C2E)      // card
val whiteSurfaceVariant: Color get() = pick(0xFFF1F5F9, 0xFF1C2639)
val whiteCard: Color get() = pick(0xFFFFFFFF, 0xFF131C2E)
val whiteCardHover: Color get() = pick(0xFFEFF6FF, 0xFF1A2540)

// Navy named surfaces
val navySurface: Color get() = pick(0xFFFFFFFF, 0xFF131C2E)
val navySurfaceVariant: Color get() = pick(0xFFF1F5F9, 0xFF1C2639)
val navyCard: Color get() = pick(0xFFFFFFFF, 0xFF162034)
val navyCardHover: Color get() = pick(0xFFEFF6FF, 0xFF1A2540)

// BORDERS
val cleanBorder: Color get() = pick(0xFFE2E8F0, 0xFF26324A)
val cleanBorderBlue: Color get() = pick(0xFFBFDBFE, 0xFF1E3A8A)
val navyBorder: Color get() = pick(0xFFE2E8F0, 0xFF26324A)

// BRAND BLUE
val gamingBluePrimary: Color get() = GamingBluePrimary
val gamingBlueBright: Color get() = GamingBlueBright
/**
 * Unlike the raw-backed getters around it, this one swaps per mode. Theme.kt uses it as
 * onPrimaryContainer against gamingBlueSurface, which swaps too.
 */
val gamingBlueDark: Color get() = pick(0xFF1E40AF, 0xFF93C5FD)
val gamingBlueLight: Color get() = GamingBlueLight
val gamingBlueSurface: Color get() = pick(0xFFEFF6FF, 0xFF172554)  // #EFF6FF light, deep navy dark
val gamingBlueGlow: Color get() = GamingBlueGlow

// ACCENT
val accentCyan: Color get() = AccentCyan
val accentCyanLight: Color get() = pick(0xFF1D4ED8, 0xFF60A5FA)
val accentCyanGlow: Color get() = pick(0xFF1E40AF, 0xFF93C5FD)
val accentBlueMuted: Color get() = AccentBlueMuted

// EXECUTE GREEN — same in both modes
val executeGreen: Color get() = ExecuteGreen
val executeGreenDark: Color get() = ExecuteGreenDark
val executeGreenGlow: Color get() = ExecuteGreenGlow

// GOLD / AMBER
val goldAccent: Color get() = GoldAccent
val goldAccentLight: Color get() = GoldAccentLight
val goldBackground: Color get() = pick(0xFFFEF3C7, 0xFF3A2A06)  // light amber

// STATUS
val statusPending: Color get() = StatusPending
val statusApproved: Color get() = StatusApproved
val statusRejected: Color get() = pick(0xFFDC2626, 0xFFF87171)

// TEXT — luminance-swapped
val textPrimary: Color get() = pick(0xFF0F172A, 0xFFF1F5F9)
val textSecondary: Color get() = pick(0xFF475569, 0xFFA3B1C6)
val textMuted: Color get() = pick(0xFF94A3B8, 0xFF64748B)
val textOnAccent: Color get() = TextOnAccent

// ISLAMIC GREEN
val islamicGreen: Color get() = pick(0xFF0F766E, 0xFF2DD4BF)
/**
 * This colour stays fixed in both modes, while islamicGreen and islamicSurface on either side of
 * it swap.
 */
val islamicGreenDeep: Color get() = IslamicGreenDeep
val islamicSurface: Color get() = pick(0xFFECFDF5, 0xFF0F2A27)

// ALIASES — names other files import; each follows its nearest colour above
@get:JvmName("getTextPrimaryAlias")
val TextPrimary: Color get() = textPrimary
@get:JvmName("getTextSecondaryAlias")
val TextSecondary: Color get() = textSecondary
@get:JvmName("getStatusRejectedAlias")
val StatusRejected: Color get() = statusRejected
@get:JvmName("getNavyBorderAlias")
val NavyBorder: Color get() = navyBorder
@get:JvmName("getNavyCardAlias")
val NavyCard: Color get() = navyCard
@get:JvmName("getNavySurfaceVariantAlias")
val NavySurfaceVariant: Color get() = navySurfaceVariant
@get:JvmName("getGoldBackgroundAlias")
val GoldBackground: Color get() = goldBackground
@get:JvmName("getAccentCyanGlowAlias")
val AccentCyanGlow: Color get() = accentCyanGlow
@get:JvmName("getAccentCyanLightAlias")
val AccentCyanLight: Color get() = accentCyanLight
@get:JvmName("getGamingBlueSurfaceAlias")
val GamingBlueSurface: Color get() = gamingBlueSurface
@get:JvmName("getAccentYellowAlias")
val AccentYellow: Color get() = goldAccentLight
/**
 * These aliases need no JvmName, since no other property here compiles to the same getter name.
 * Each one forwards on every read, so it still follows the current mode.
 */
val statusError: Color get() = statusRejected
val statusDelivered: Color get() = statusApproved
val statusDanger: Color get() = statusRejected
val errorRed: Color get() = statusRejected
val errorCrimson: Color get() = statusRejected
val deepPurpleGlassBorder: Color get() = navyBorder
val dangerRed: Color get() = statusRejected
