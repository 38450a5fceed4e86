/*
 * Reads the active network's transport, internet capability, link bandwidth, Wi-Fi IP and signal
 * into a NetworkState, and measures latency by timing TCP connects instead of ICMP. regions()
 * lists fixed ping targets, redirected to pingHostOverride (and pingPortOverride) when that host
 * is set. tcpPing times one connect on the IO dispatcher, bestOf keeps the lowest successful
 * sample, and rating turns milliseconds into a text band.
 */
package com.example.core.system

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Network utilities — TCP round-trip time measured via socket connect()
 * rather than ICMP.
 */
object NetworkTools {

    /**
     * Setting: when a host is set, every region is pinged at that host (and port, if set) instead
     * of its own. Runs and tests point it at this machine (127.0.0.1).
     */
    @Volatile var pingHostOverride: String? = null
    /**
     * Read only while pingHostOverride is non-null; a null port keeps each region's own port.
     */
    @Volatile var pingPortOverride: Int? = null

    fun regions(): List<PingRegion> = listOf(
        PingRegion("bd", "Bangladesh (Dhaka)", "🇧🇩", "dns.google", 443),
        PingRegion("sg", "Asia • Singapore", "🇸🇬", "sg.speedtest.clouvider.net", 80),
        PingRegion("in", "Asia • Mumbai", "🇮🇳", "ec2.ap-south-1.amazonaws.com", 443),
        PingRegion("hk", "Asia • Hong Kong", "🇭🇰", "ec2.ap-east-1.amazonaws.com", 443),
        PingRegion("jp", "Asia • Tokyo", "🇯🇵", "ec2.ap-northeast-1.amazonaws.com", 443),
        PingRegion("me", "Middle East • Bahrain", "🇧🇭", "ec2.me-south-1.amazonaws.com", 443),
        PingRegion("eu", "Europe • Frankfurt", "🇩🇪", "ec2.eu-central-1.amazonaws.com", 443),
        PingRegion("us", "USA • Virginia", "🇺🇸", "ec2.us-east-1.amazonaws.com", 443),
        PingRegion("cf", "Cloudflare DNS", "☁️", "1.1.1.1", 443),
        PingRegion("gg", "Google DNS", "🌐", "8.8.8.8", 443)
    ).map { r -> pingHostOverride?.let { r.copy(host = it, port = pingPortOverride ?: r.port) } ?: r }

    /** Current network interface details from the OS. */
    fun state(context: Context): NetworkState {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network or no capabilities gives an Offline state with default values
        // elsewhere.
        val net = cm.activeNetwork ?: return NetworkState(type = "Offline", connected = false)
        val caps = cm.getNetworkCapabilities(net) ?: return NetworkState(type = "Offline", connected = false)
        // Checks run in this order, so a network reporting both Wi-Fi and VPN transports is
        // labelled Wi-Fi.
        val type = when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile Data"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            else -> "Connected"
        }
        val connected = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        var ip = "N/A"
        var signal = -1
        try {
            // IP is read from the Wi-Fi manager whatever the transport; any exception leaves ip at
            // N/A and signal at -1.
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            @Suppress("DEPRECATION")
            val info = wm?.connectionInfo
            @Suppress("DEPRECATION")
            val raw = info?.ipAddress ?: 0
            if (raw != 0) {
                // The int holds the address lowest byte first: raw 0x0100A8C0 gives 192.168.0.1.
                ip = "${raw and 0xff}.${(raw shr 8) and 0xff}.${(raw shr 16) and 0xff}.${(raw shr 24) and 0xff}"
            }
            // Signal is set only on Wi-Fi, bucketed into 0..4 from RSSI; otherwise it stays -1.
            if (type == "Wi-Fi" && info != null) {
                @Suppress("DEPRECATION")
                signal = WifiManager.calculateSignalLevel(info.rssi, 5)
            }
        } catch (_: Exception) {}

        // Integer division turns kbps into Mbps, so 1500 kbps gives 1 and anything under 1000
        // gives 0.
        return NetworkState(
            type = type,
            connected = connected,
            downMbps = caps.linkDownstreamBandwidthKbps / 1000,
            upMbps = caps.linkUpstreamBandwidthKbps / 1000,
            ip = ip,
            wifiSignal = signal
        )
    }

    /** One TCP-connect round trip, in ms (at least 1), or -1 if the host is unreachable. */
    suspend fun tcpPing(host: String, port: Int, timeoutMs: Int = 2500): Long =
        withContext(Dispatchers.IO) {
            // The clock starts before InetSocketAddress resolves the host, so DNS lookup time is
            // part of the result.
            val start = System.nanoTime()
            try {
                Socket().use { s ->
                    s.connect(InetSocketAddress(host, port), timeoutMs)
                }
                ((System.nanoTime() - start) / 1_000_000L).coerceAtLeast(1L)
            } catch (e: Exception) {
                -1L
            }
        }

    /** Best of [tries] samples, or -1 if none succeeded. */
    suspend fun bestOf(host: String, port: Int, tries: Int = 3): Long {
        // -1 means no success yet; with tries of 0 it is returned unchanged.
        var best = -1L
        repeat(tries) {
            // Samples run one after another, so an unreachable host can take tries times the 2500
            // ms timeout.
            val ms = tcpPing(host, port)
            // ms > 0 drops failures (-1); a connect under 1 ms counts as 1 ms.
            if (ms > 0 && (best < 0 || ms < best)) best = ms
        }
        return best
    }

    /** Gaming-latency bands. */
    fun rating(ms: Long): String = when {
        // Bands exclude their upper bound: 49 is ESPORTS, 50 is GOOD, 150 is HIGH LAG.
        ms <= 0 -> "UNREACHABLE"
        ms < 50 -> "ESPORTS"
        ms < 90 -> "GOOD"
        ms < 150 -> "MODERATE"
        else -> "HIGH LAG"
    }
}
