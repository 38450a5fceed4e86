package com.example.core.islamic

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** All prayer preferences in one namespace. */
object PrayerPrefs {
    private fun prayerPrefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences("prayer_prefs", Context.MODE_PRIVATE)

    fun city(ctx: Context): City = prayerPrefs(ctx).getString("city", null)?.let { n ->
        val p = ctx.getSharedPreferences("prayer_prefs", Context.MODE_PRIVATE)
        // The coordinates are stored as floats. A city name saved without lat, lng or tz gets the
        // fallback values here.
        City(n, p.getFloat("lat", 23.8103f).toDouble(), p.getFloat("lng", 90.4125f).toDouble(), p.getString("tz", "Asia/Dhaka") ?: "Asia/Dhaka")
    } ?: Cities.list.first()

    /** True once a city has been chosen (distinguishes "never set" from an actual
     *  selection that happens to equal the default). */
    fun hasCity(ctx: Context) = prayerPrefs(ctx).contains("city")

    fun setCity(ctx: Context, c: City) = prayerPrefs(ctx).edit()
        .putString("city", c.name).putFloat("lat", c.lat.toFloat())
        .putFloat("lng", c.lng.toFloat()).putString("tz", c.tz).apply()

    fun method(ctx: Context): CalcMethod = runCatching {
        // An unknown stored name makes valueOf throw, which falls back to KARACHI.
        CalcMethod.valueOf(prayerPrefs(ctx).getString("method", CalcMethod.KARACHI.name)!!)
    }.getOrDefault(CalcMethod.KARACHI)

    fun setMethod(ctx: Context, m: CalcMethod) = prayerPrefs(ctx).edit().putString("method", m.name).apply()

    fun madhab(ctx: Context): Madhab = runCatching {
        Madhab.valueOf(prayerPrefs(ctx).getString("madhab", Madhab.HANAFI.name)!!)
    }.getOrDefault(Madhab.HANAFI)

    fun setMadhab(ctx: Context, m: Madhab) = prayerPrefs(ctx).edit().putString("madhab", m.name).apply()

    /** True once a calc method has been stored (distinguishes "never
     *  set" from a deliberate choice). */
    fun hasMethod(ctx: Context) = prayerPrefs(ctx).contains("method")

    // Per-prayer fine-tune minutes (−30..+30), keyed by Prayer name.
    fun offset(ctx: Context, pr: Prayer): Int = prayerPrefs(ctx).getInt("off_${pr.name}", 0)
    /**
     * Out-of-range values are clamped, so 45 is stored as 30.
     */
    fun setOffset(ctx: Context, pr: Prayer, v: Int) =
        prayerPrefs(ctx).edit().putInt("off_${pr.name}", v.coerceIn(-30, 30)).apply()
    /**
     * Every Prayer has an entry, and unset ones are 0.
     */
    fun offsets(ctx: Context): Map<Prayer, Int> = Prayer.entries.associateWith { offset(ctx, it) }

    // Per-prayer reminder toggles (sunrise off by default).
    fun notify(ctx: Context, pr: Prayer): Boolean =
        prayerPrefs(ctx).getBoolean("n_${pr.name}", pr != Prayer.SUNRISE)
    fun setNotify(ctx: Context, pr: Prayer, v: Boolean) =
        prayerPrefs(ctx).edit().putBoolean("n_${pr.name}", v).apply()

    // Master switches; both default OFF until the user opts in.
    fun notificationsOn(ctx: Context): Boolean =
        prayerPrefs(ctx).getBoolean("notifications", false)
    fun setNotificationsOn(ctx: Context, v: Boolean) =
        prayerPrefs(ctx).edit().putBoolean("notifications", v).apply()

    fun reminderOn(ctx: Context): Boolean = prayerPrefs(ctx).getBoolean("reminder", false)
    fun setReminderOn(ctx: Context, v: Boolean) =
        prayerPrefs(ctx).edit().putBoolean("reminder", v).apply()

    // Daily reminder time, stored separately from the on/off toggle. Defaults to 08:00.
    fun reminderHour(ctx: Context): Int = prayerPrefs(ctx).getInt("rem_h", 8)
    fun reminderMinute(ctx: Context): Int = prayerPrefs(ctx).getInt("rem_m", 0)
    /**
     * The hour and minute are stored as given, with no range check.
     */
    fun setReminderTime(ctx: Context, h: Int, m: Int) =
        prayerPrefs(ctx).edit().putInt("rem_h", h).putInt("rem_m", m).apply()

    // Hijri day correction, clamped to -2..+2. Until the user sets one, the admin's default applies.
    fun hijriAdjust(ctx: Context): Int = prayerPrefs(ctx).run { getInt("hijri_adj", getInt("admin_hijri_adj", 0)) }
    /**
     * Clamped before storing, so 5 is saved as 2.
     */
    fun setHijriAdjust(ctx: Context, v: Int) =
        prayerPrefs(ctx).edit().putInt("hijri_adj", v.coerceIn(-2, 2)).apply()

    /** The admin's Hijri correction and prayer notification text, kept for when the app is closed. */
    fun setAdminDefaults(ctx: Context, hijriAdjust: Int, reminderText: String) = prayerPrefs(ctx).edit()
        .putInt("admin_hijri_adj", hijriAdjust.coerceIn(-2, 2)).putString("reminder_text", reminderText).apply()

    fun reminderText(ctx: Context): String = prayerPrefs(ctx).getString("reminder_text", null).orEmpty()

    fun timesFor(ctx: Context, dayMillis: Long): DayPrayerTimes {
        val c = city(ctx)
        return PrayerEngine.calculate(
            dayMillis, c.lat, c.lng, TimeZone.getTimeZone(c.tz),
            method(ctx), madhab(ctx), offsets(ctx),
        )
    }

    /**
     * Current location: a last-known fix younger than six hours first,
     * otherwise ONE fresh fix from a non-passive provider with a timeout.
     * Returns null without location permission or if no location source is available.
     */
    @SuppressLint("MissingPermission") // guarded by the permission check below
    suspend fun currentLocation(ctx: Context): Location? {
        // Either coarse or fine permission is enough.
        val granted = ContextCompat.checkSelfPermission(
            ctx, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    ctx, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        if (!granted) return null
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(
            LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
        ).filter { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
        // Takes the newest fix across all enabled providers. A provider that throws counts as
        // having no fix.
        val last = providers.mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
        // Six hours is 21,600,000 ms, compared against the fix's wall-clock time; an older fix
        // falls through to a fresh request.
        if (last != null && System.currentTimeMillis() - last.time < 6 * 60 * 60 * 1000L) return last
        // One-shot fresh fix (never passive), cancelled on timeout/cleanup.
        val provider = providers.firstOrNull { it != LocationManager.PASSIVE_PROVIDER } ?: return null
        return withTimeoutOrNull(15_000L) {
            suspendCancellableCoroutine<Location?> { cont ->
                val listener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // Removing updates before resuming makes this a single fix. The isActive
                        // check stops a late callback from resuming after a timeout or a second
                        // delivery.
                        lm.removeUpdates(this)
                        if (cont.isActive) cont.resume(location)
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                    override fun onProviderEnabled(provider: String) {}
                    override fun onProviderDisabled(provider: String) {}
                }
                try {
                    // The main looper delivers callbacks even when the caller's thread has no
                    // looper. Zero time and distance ask for the first fix as soon as possible.
                    lm.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
                } catch (e: Exception) {
                    // A failed request resumes with null at once instead of waiting out the
                    // 15-second timeout.
                    if (cont.isActive) cont.resume(null)
                }
                // Timeout or caller cancellation unregisters the listener here, so no updates
                // continue after null is returned.
                cont.invokeOnCancellation { lm.removeUpdates(listener) }
            }
        }
    }
}
