/*
 * Holds one ping target and its latest latency result and rating.
 */
package com.example.core.system

data class PingRegion(
    val id: String,
    val name: String,
    val flag: String,
    val host: String,
    val port: Int,
    val pingMs: Long = -1,     // -1 = untested
    val testing: Boolean = false,
    val rating: String = "UNTESTED",
)
