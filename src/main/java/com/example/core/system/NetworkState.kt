package com.example.core.system

/**
 * The defaults describe a not-yet-measured state; state() returns "Offline" when there is no
 * active network.
 */
data class NetworkState(
    val type: String = "Detecting…",   // Wi-Fi / Mobile Data / Ethernet / VPN / Connected / Offline
    val connected: Boolean = false,
    val downMbps: Int = 0,             // advertised downstream bandwidth
    val upMbps: Int = 0,
    val ip: String = "N/A",
    val wifiSignal: Int = -1           // 0..4, -1 if unknown / not wifi
)
