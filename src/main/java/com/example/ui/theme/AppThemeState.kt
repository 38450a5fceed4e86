package com.example.ui.theme

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * App-wide theme controller. Holds an explicit user preference:
 *   - "dark"   → always dark
 *   - "light"  → always light
 *   - "system" → follow the device's light/dark setting (default)
 *
 * The setting is persisted in SharedPreferences so it survives restarts. Reading
 * from a Compose state means the app re-skins when [setMode] is called.
 */
object AppThemeState {
    /**
     * Any other stored string behaves as MODE_SYSTEM, because recompute only matches MODE_DARK and
     * MODE_LIGHT.
     */
    const val MODE_SYSTEM = "system"
    const val MODE_LIGHT = "light"
    const val MODE_DARK = "dark"

    private const val PREFS = "app_theme"

    var mode: String by mutableStateOf(MODE_SYSTEM)
        private set

    /** Resolved dark flag — true when the app should currently render dark. */
    var isDark: Boolean by mutableStateOf(false)
        private set

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The platform getString result is nullable, so the elvis keeps mode non-null.
        mode = prefs.getString("mode", MODE_SYSTEM) ?: MODE_SYSTEM
        recompute(context)
    }

    fun setMode(context: Context, newMode: String) {
        // mode must be set before recompute, which reads it. newMode is stored unchecked.
        mode = newMode
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString("mode", newMode).apply()
        recompute(context)
    }

    /**
     * Reads the device night flag only when called, from init or setMode. A later system switch
     * leaves isDark unchanged until one of those runs again.
     */
    private fun recompute(context: Context) {
        val sysDark = (context.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        isDark = when (mode) {
            MODE_DARK -> true
            MODE_LIGHT -> false
            else -> sysDark
        }
    }
}
