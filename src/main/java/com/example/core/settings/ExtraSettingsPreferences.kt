/*
 * Stores slider floats and level strings in one private SharedPreferences file. Keys are prefixed
 * with "slider_" or "level_", so the same key names a separate entry in each group. Writes use
 * apply, which saves asynchronously.
 */
package com.example.core.settings

import android.content.Context
import android.content.SharedPreferences

class ExtraSettingsPreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("extra_settings_preferences", Context.MODE_PRIVATE)

    fun getSlider(key: String, default: Float = 70f): Float {
        return prefs.getFloat("slider_$key", default)
    }

    fun setSlider(key: String, value: Float) {
        prefs.edit().putFloat("slider_$key", value).apply()
    }

    fun getLevel(key: String, default: String = "Medium"): String {
        // getString may return null, so the default is applied again here; a stored non-null
        // string is always returned over the default.
        return prefs.getString("level_$key", default) ?: default
    }

    fun setLevel(key: String, value: String) {
        prefs.edit().putString("level_$key", value).apply()
    }
}
