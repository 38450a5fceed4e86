/*
 * Keeps seven float tuning values in one private SharedPreferences file, each exposed as a
 * read/write property that returns a fixed default until a value has been stored. Each setter
 * writes only its own key. saveAll writes all seven keys through a single editor, so callers
 * updating everything at once make one write rather than seven.
 */
package com.example.core.settings

import android.content.Context
import android.content.SharedPreferences

class GamingPreferencesManager(context: Context) {
    /**
     * Every property and saveAll share this one file. MODE_PRIVATE limits access to this app.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("gaming_user_preferences", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_FPS_BOOST = "fps_boost"
        private const val KEY_TOUCH_RESPONSE = "touch_response"
        private const val KEY_QUICK_AIM_SENS = "quick_aim_sens"
        private const val KEY_POINTER_SPEED = "pointer_speed"
        private const val KEY_GAME_PERF_MODE = "game_perf_mode"
        private const val KEY_FIRE_BUTTON_TRACKING = "fire_button_tracking"
        private const val KEY_AIM_DRAG_SMOOTH = "aim_drag_smooth"
    }

    /**
     * Reads return 120 until something is saved. apply() updates the in-memory map at once and
     * writes to disk in the background, so a read straight after a set already sees the new value.
     */
    var fpsBoost: Float
        get() = prefs.getFloat(KEY_FPS_BOOST, 120f)
        set(value) { prefs.edit().putFloat(KEY_FPS_BOOST, value).apply() }

    /**
     * The same pattern repeats below, with defaults of 4, 92, 8, 3, 85 and 2.5 in the order
     * declared.
     */
    var touchResponseLevel: Float
        get() = prefs.getFloat(KEY_TOUCH_RESPONSE, 4f)
        set(value) { prefs.edit().putFloat(KEY_TOUCH_RESPONSE, value).apply() }

    var quickAimSens: Float
        get() = prefs.getFloat(KEY_QUICK_AIM_SENS, 92f)
        set(value) { prefs.edit().putFloat(KEY_QUICK_AIM_SENS, value).apply() }

    var pointerSpeedLevel: Float
        get() = prefs.getFloat(KEY_POINTER_SPEED, 8f)
        set(value) { prefs.edit().putFloat(KEY_POINTER_SPEED, value).apply() }

    var gamePerfMode: Float
        get() = prefs.getFloat(KEY_GAME_PERF_MODE, 3f)
        set(value) { prefs.edit().putFloat(KEY_GAME_PERF_MODE, value).apply() }

    var fireButtonTracking: Float
        get() = prefs.getFloat(KEY_FIRE_BUTTON_TRACKING, 85f)
        set(value) { prefs.edit().putFloat(KEY_FIRE_BUTTON_TRACKING, value).apply() }

    var aimDragSmooth: Float
        get() = prefs.getFloat(KEY_AIM_DRAG_SMOOTH, 2.5f)
        set(value) { prefs.edit().putFloat(KEY_AIM_DRAG_SMOOTH, value).apply() }

    /**
     * The parameter order is not the property order: perfMode is third and aimSens fourth.
     * Positional callers must follow this signature, not the declarations above.
     */
    fun saveAll(
        fps: Float,
        touchLevel: Float,
        perfMode: Float,
        aimSens: Float,
        pointerSpeed: Float,
        fireTracking: Float,
        dragSmooth: Float
    ) {
        // One editor and one apply() put all seven keys together; there is no reading back or
        // validation of the values.
        prefs.edit()
            .putFloat(KEY_FPS_BOOST, fps)
            .putFloat(KEY_TOUCH_RESPONSE, touchLevel)
            .putFloat(KEY_GAME_PERF_MODE, perfMode)
            .putFloat(KEY_QUICK_AIM_SENS, aimSens)
            .putFloat(KEY_POINTER_SPEED, pointerSpeed)
            .putFloat(KEY_FIRE_BUTTON_TRACKING, fireTracking)
            .putFloat(KEY_AIM_DRAG_SMOOTH, dragSmooth)
            .apply()
    }
}
