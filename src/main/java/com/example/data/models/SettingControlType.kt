/*
 * Names the two kinds of control that a setting can use.
 */
package com.example.data.models

enum class SettingControlType {
    SLIDER,
    LEVEL_THREE
}
