/*
 * Turns a feature-flag object into the premium tool catalog shown to the user. categories() builds
 * one tile list per category, adds a tile only when its flag is set, and then drops any category
 * that ends up empty. Most tiles navigate through route(), which points the shared premium tool
 * screen at a key constant, while the launcher and auto-sensitivity tiles carry their own screen
 * routes. tiles() flattens the same catalog, so both views stay in step with the flags.
 */
package com.example.presentation.sensihub

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.SettingsSuggest
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.Color

import com.example.core.navigation.Screen
import com.example.data.models.PremiumFeaturesDto

/** Premium tool keys, their routes and the categorized tiles built from them. */
object PremiumTools {
    /**
     * Each key serves both as a tile identifier and as the argument passed to route(), so renaming
     * one changes the route that its tile opens.
     */
    const val TOUCH = "touch"
    const val CURSOR = "cursor"
    const val SETTINGS = "settings"
    const val PERFORMANCE = "performance"
    const val BOOSTER = "booster"
    const val MONITOR = "monitor"
    const val CACHE = "cache"
    const val GPU = "gpu"
    const val DISPLAY = "display"
    const val NETWORK = "network"
    const val PROFILES = "profiles"
    const val GENERATOR = "generator"
    const val SHIZUKU = "shizuku"
    const val LOGS = "logs"
    const val DEVICE = "device"

    /**
     * Every keyed tool opens the same premium tool screen, told apart only by the key embedded
     * through createRoute.
     */
    private fun route(key: String) = Screen.PremiumTool.createRoute(key)

    /** No tool is free; always returns false. */
    fun isFree(f: PremiumFeaturesDto, key: String): Boolean = false

    /** Builds the categorized catalog from the enabled feature flags; categories without tiles are dropped. */
    fun categories(f: PremiumFeaturesDto): List<ToolCategory> {
        // Within each list, tiles appear in the order their checks run, and the screen shows them
        // in that order.
        val touchTiles = buildList {
            if (f.touch)
                // Some tiles, such as this one, pass a trailing true argument, while the others
                // leave it out.
                add(PremiumTile(TOUCH, "Touch Optimization", "Touch response, tap delay, scroll smoothness", 
                Icons.Filled.TouchApp, listOf(Color(0xFFFB7185), Color(0xFFBE123C)), route(TOUCH), true))
            if (f.cursor) add(PremiumTile(CURSOR, "Cursor / Crosshair", "কালার, সাইজ ও শেপ — গেমের উপর", Icons.Filled.GpsFixed,
                listOf(Color(0xFFF43F5E), Color(0xFF9F1239)), route(CURSOR)))
            if (f.mobileSettings) add(PremiumTile(SETTINGS, "Mobile Settings", "DPI, Pointer Speed, Verbosity", Icons.Filled.SettingsSuggest,
                listOf(Color(0xFF2DD4BF), Color(0xFF0F766E)), route(SETTINGS)))
        }
        // The performance, cache and GPU tiles pass the trailing true argument, but the booster
        // and monitor tiles do not.
        val performanceTiles = buildList {
            if (f.performance) add(PremiumTile(PERFORMANCE, "Performance Mode", "Balanced • Performance • Battery Saver", Icons.Filled.Bolt,
                listOf(Color(0xFFFBBF24), Color(0xFFB45309)), route(PERFORMANCE), true))
            if (f.booster) add(PremiumTile(BOOSTER, "RAM Cleanup / Booster", "ব্যাকগ্রাউন্ড অ্যাপ ও RAM ক্লিন", Icons.Filled.RocketLaunch,
                listOf(Color(0xFFFB923C), Color(0xFFC2410C)), route(BOOSTER)))
            if (f.monitor) add(PremiumTile(MONITOR, "CPU / FPS Monitor", "Live CPU, RAM, FPS + floating HUD", Icons.Filled.Speed,
                listOf(Color(0xFF22D3EE), Color(0xFF0E7490)), route(MONITOR)))
            if (f.cache) add(PremiumTile(CACHE, "Game Cache Cleaner", "Free Fire / MAX এর শুধু ক্যাশ", Icons.Filled.CleaningServices,
                listOf(Color(0xFFF97316), Color(0xFF9A3412)), route(CACHE), true))
            if (f.gpuTweaker) add(PremiumTile(GPU, "GPU Tweaker", "Renderer, Game Driver", Icons.Filled.Memory,
                listOf(Color(0xFF4ADE80), Color(0xFF15803D)), route(GPU), true))
        }
        val displayTiles = buildList {
            if (f.display) add(PremiumTile(DISPLAY, "Display Optimization", "Refresh rate, animation scale, info", Icons.Filled.AspectRatio,
                listOf(Color(0xFF38BDF8), Color(0xFF0369A1)), route(DISPLAY), true))
        }
        // The launcher tile is added without any flag check, so this list is never empty and the
        // Game Tools category survives the filter even when every flag is off.
        val gameTiles = buildList {
            // This tile uses a literal key and the launcher's own route instead of route(), so no
            // key constant backs it.
            add(PremiumTile("launcher", "Game Booster Launcher", "এক ট্যাপে Boost + Optimize + গেম চালু", Icons.Filled.RocketLaunch,
                listOf(Color(0xFFEF4444), Color(0xFF7F1D1D)), Screen.GameLauncher.route))
            if (f.gameProfiles) add(PremiumTile(PROFILES, "Game Profiles", "FF, FF MAX, Custom — এক ট্যাপে লঞ্চ", Icons.Filled.SportsEsports,
                listOf(Color(0xFFE879F9), Color(0xFFA21CAF)), route(PROFILES)))
            if (f.network) add(PremiumTile(NETWORK, "Network & Ping", "গেম সার্ভার পিং টেস্ট", Icons.Filled.NetworkCheck,
                listOf(Color(0xFF60A5FA), Color(0xFF1D4ED8)), route(NETWORK)))
        }
        val sensitivityTiles = buildList {
            // Like the launcher, this tile uses a literal key and a separate screen route rather
            // than the premium tool screen.
            if (f.autoSensitivity) add(PremiumTile("auto", "Auto VIP Sensitivity", "মোবাইল অনুযায়ী অটো সেটআপ", Icons.Filled.Tune,
                listOf(Color(0xFF3B82F6), Color(0xFF1E3A8A)), Screen.SensivityCompany.route))
            if (f.generator) add(PremiumTile(GENERATOR, "Sensitivity Generator", "General, Red Dot, 2X, 4X, Sniper", Icons.Filled.AutoAwesome,
                listOf(Color(0xFF818CF8), Color(0xFF4338CA)), route(GENERATOR)))
        }
        // Device info, Shizuku and logs share the last category, whose title has no letter prefix.
        val deviceTiles = buildList {
            if (f.deviceInfo) add(PremiumTile(DEVICE, "Device Info", "হার্ডওয়্যার, ব্যাটারি, স্টোরেজ", Icons.Filled.PhoneAndroid,
                listOf(Color(0xFF94A3B8), Color(0xFF334155)), route(DEVICE)))
            if (f.shizuku) add(PremiumTile(SHIZUKU, "Shizuku Center", "Connection, permission, status", Icons.Filled.Hub,
                listOf(Color(0xFFA78BFA), Color(0xFF6D28D9)), route(SHIZUKU)))
            if (f.logs) add(PremiumTile(LOGS, "Logs & Monitoring", "সব কাজের লাইভ লগ", Icons.Filled.Terminal,
                listOf(Color(0xFF64748B), Color(0xFF1E293B)), route(LOGS)))
        }
        // The order of this list fixes the display order, and each title is paired with the tile
        // list built above.
        val allCategories = listOf(
            ToolCategory("A. Touch & Response", "টাচ রেসপন্স, স্ক্রল, পয়েন্টার", touchTiles),
            ToolCategory("B. Performance", "RAM, CPU, গেম মোড, ক্যাশ", performanceTiles),
            ToolCategory("C. Display", "রিফ্রেশ রেট, অ্যানিমেশন, রেজোলিউশন", displayTiles),
            ToolCategory("D. Game Tools", "Free Fire, Free Fire MAX ও অন্যান্য", gameTiles),
            ToolCategory("E. Sensitivity", "জেনারেটর, DPI, প্রোফাইল", sensitivityTiles),
            ToolCategory("Device & System", "ডিভাইস তথ্য, Shizuku, লগ", deviceTiles)
        )
        // filter keeps the original order. For example, with every flag false only D. Game Tools
        // remains, holding the single launcher tile, and tiles() returns that one tile.
        return allCategories.filter { it.tiles.isNotEmpty() }
    }

    /** Flat list of all visible tiles across categories. */
    fun tiles(f: PremiumFeaturesDto): List<PremiumTile> = categories(f).flatMap { it.tiles }
}
