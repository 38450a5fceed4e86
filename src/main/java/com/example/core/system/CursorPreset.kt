/*
 * Binds a display name to one CursorConfig as a named preset.
 */
package com.example.core.system

data class CursorPreset(val name: String, val config: CursorConfig)
