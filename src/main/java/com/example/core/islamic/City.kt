/*
 * A named location with its latitude, longitude and time-zone id string.
 */
package com.example.core.islamic

data class City(
    val name: String,
    val lat: Double,
    val lng: Double,
    val tz: String,
)
