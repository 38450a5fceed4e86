package com.example.core.system

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Auto-updating internet connectivity signal for the whole app.
 *
 * After [init] has been called, collecting [online] gives a StateFlow that
 * updates when the OS reports a connectivity change (no polling).
 */
object NetworkStatus {
    /**
     * Starts true so readers before init see online; init replaces it with a real query.
     */
    private val _online = MutableStateFlow(true)
    val online: StateFlow<Boolean> = _online.asStateFlow()

    private var registered = false

    fun init(context: Context) {
        if (registered) return
        val cm = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Seed the current value first so collectors get a real reading even without any callback
        // firing.
        _online.value = isOnlineNow(cm)
        try {
            val req = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            cm.registerNetworkCallback(req, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) { _online.value = true }
                // Losing one network need not mean offline, since another may still be active, so
                // re-query.
                override fun onLost(network: Network) { _online.value = isOnlineNow(cm) }
                override fun onUnavailable() { _online.value = false }
            })
            // Set only on success, so a refused registration can be retried by calling init again.
            registered = true
        } catch (_: Exception) {
            // If the system refuses the callback, keep the last known value rather than crash.
        }
    }

    // Assumes online if the capabilities cannot be queried.
    private fun isOnlineNow(cm: ConnectivityManager): Boolean = try {
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    } catch (_: Exception) { true }
}
