/*
 * Holds the cursor's look as an immutable value and converts it to and from a JSONObject. toJson
 * writes each field under a fixed key, and fromJson reads the same keys back, falling back to the
 * constructor defaults for anything absent or unusable, so the two must stay in step whenever a
 * field or key changes.
 */
package com.example.core.system

import org.json.JSONObject

/** Appearance settings of the cursor, serializable to and from JSON. */
data class CursorConfig(
    val shape: CursorShape = CursorShape.CROSS_DOT,
    val colorHex: String = "#FF1744",
    val size: Float = 28f,
    val thickness: Float = 3f,
    val gap: Float = 6f,
    val opacity: Float = 1f,
    val outline: Boolean = true,
    val rotation: Float = 0f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f
) {
    /**
     * Floats are widened to Double before being stored, and the offsets go under the short keys ox
     * and oy, which fromJson must read under the same names.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("shape", shape.name)
        .put("color", colorHex)
        .put("size", size.toDouble())
        .put("thickness", thickness.toDouble())
        .put("gap", gap.toDouble())
        .put("opacity", opacity.toDouble())
        .put("outline", outline)
        .put("rotation", rotation.toDouble())
        .put("ox", offsetX.toDouble())
        .put("oy", offsetY.toDouble())

    companion object {
        // An absent or unknown shape name makes valueOf throw, and runCatching turns that into
        // CROSS_DOT; the other keys fall back to the constructor defaults, so an empty JSONObject
        // yields CursorConfig().
        fun fromJson(o: JSONObject): CursorConfig = CursorConfig(
            shape = runCatching { CursorShape.valueOf(o.optString("shape")) }.getOrDefault(CursorShape.CROSS_DOT),
            colorHex = o.optString("color", "#FF1744"),
            size = o.optDouble("size", 28.0).toFloat(),
            thickness = o.optDouble("thickness", 3.0).toFloat(),
            gap = o.optDouble("gap", 6.0).toFloat(),
            opacity = o.optDouble("opacity", 1.0).toFloat(),
            outline = o.optBoolean("outline", true),
            rotation = o.optDouble("rotation", 0.0).toFloat(),
            offsetX = o.optDouble("ox", 0.0).toFloat(),
            offsetY = o.optDouble("oy", 0.0).toFloat()
        )
    }
}
