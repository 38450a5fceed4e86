/*
 * Lists the cursor shapes with readable labels; CursorConfig stores the constant's name in JSON.
 */
package com.example.core.system

enum class CursorShape(val label: String) {
    CROSS("Classic Cross"),
    CROSS_DOT("Cross + Dot"),
    DOT("Dot"),
    CIRCLE("Circle"),
    CIRCLE_DOT("Circle + Dot"),
    T_SHAPE("T-Shape"),
    SQUARE("Square"),
    POINTER("Arrow Cursor")
}
