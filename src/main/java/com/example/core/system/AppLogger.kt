/*
 * Holds log entries newest first in a StateFlow capped at 400 entries, and rewrites the whole list
 * as one JSON string on every add or clear. init must run before anything is persisted; until
 * then, entries live only in memory and save does nothing. exportText turns any list of entries
 * into indented, timestamped text.
 */
package com.example.core.system

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * In-app activity logger. Keeps a bounded list of entries in memory, persisted
 * to SharedPreferences so logs survive app restarts.
 */
object AppLogger {
    private const val PREFS = "app_activity_logs"
    private const val KEY = "entries"
    /**
     * Once the list is full, each new entry pushes the oldest one out.
     */
    private const val MAX = 400

    private val _entries = MutableStateFlow<List<LogEntry>>(emptyList())
    val entries: StateFlow<List<LogEntry>> = _entries.asStateFlow()

    /**
     * While this is null, load returns an empty list and save returns without writing.
     */
    private var appContext: Context? = null

    fun init(context: Context) {
        // Only the first call has any effect. That first call replaces anything logged before init
        // with the stored list.
        if (appContext != null) return
        appContext = context.applicationContext
        _entries.value = load()
    }

    fun i(tag: String, message: String, detail: String = "") = add(LogLevel.INFO, tag, message, detail)
    fun ok(tag: String, message: String, detail: String = "") = add(LogLevel.SUCCESS, tag, message, detail)
    fun w(tag: String, message: String, detail: String = "") = add(LogLevel.WARN, tag, message, detail)
    fun e(tag: String, message: String, detail: String = "") = add(LogLevel.ERROR, tag, message, detail)

    /**
     * Serialised together with clear, so overlapping add and clear calls run their read, update
     * and save steps one at a time.
     */
    @Synchronized
    private fun add(level: LogLevel, tag: String, message: String, detail: String) {
        // Detail is cut to its first 2000 characters; message and tag are stored in full.
        val entry = LogEntry(System.currentTimeMillis(), level, tag, message, detail.take(2000))
        // The new entry goes to index 0. With 400 entries already held, the entry that was at
        // index 399 is dropped.
        val updated = (listOf(entry) + _entries.value).take(MAX)
        _entries.value = updated
        save(updated)
    }

    @Synchronized
    fun clear() {
        _entries.value = emptyList()
        save(emptyList())
    }

    fun exportText(list: List<LogEntry> = _entries.value): String {
        // Produces output such as "05-03 14:07:09"; the year is left out, and Locale.US keeps the
        // digits ASCII.
        val fmt = SimpleDateFormat("dd-MM HH:mm:ss", Locale.US)
        return list.joinToString("\n") { e ->
            buildString {
                append("[").append(fmt.format(Date(e.time))).append("] ")
                append(e.level).append(" ").append(e.tag).append(": ").append(e.message)
                if (e.detail.isNotBlank()) {
                    // Each line of a multi-line detail is indented by four spaces under its header
                    // line.
                    append("\n    ").append(e.detail.replace("\n", "\n    "))
                }
            }
        }
    }

    private fun load(): List<LogEntry> {
        val ctx = appContext ?: return emptyList()
        // Any parse failure discards every stored entry and returns an empty list.
        return try {
            val raw = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
                ?: return emptyList()
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // A missing field reads as 0 or an empty string. An unknown level name falls back
                // to INFO.
                LogEntry(
                    time = o.optLong("t"),
                    level = runCatching { LogLevel.valueOf(o.optString("l")) }.getOrDefault(LogLevel.INFO),
                    tag = o.optString("g"),
                    message = o.optString("m"),
                    detail = o.optString("d")
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * These single-letter keys must match the ones load reads.
     */
    private fun save(list: List<LogEntry>) {
        val ctx = appContext ?: return
        try {
            val arr = JSONArray()
            list.forEach { e ->
                arr.put(
                    JSONObject()
                        .put("t", e.time)
                        .put("l", e.level.name)
                        .put("g", e.tag)
                        .put("m", e.message)
                        .put("d", e.detail)
                )
            }
            // Each call serialises and rewrites the entire list, up to 400 entries.
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, arr.toString()).apply()
        } catch (_: Exception) {
            // Never let logging crash the app.
        }
    }
}
