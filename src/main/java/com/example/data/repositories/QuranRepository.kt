/*
 * Parses a bundled JSON asset into surah summaries and per-surah ayah lists, then keeps both in
 * memory. The fields surahs and ayahs are shared state and are assigned together once a full parse
 * succeeds. ayahs() calls load first, so callers need not order the calls themselves. The rest of
 * the object reads and writes reading position, bookmarks and text display settings in one private
 * SharedPreferences file.
 */
package com.example.data.repositories

import android.content.Context
import android.util.JsonReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Loads the bundled Quran text from assets/quran/quran.json.
 * Parsed once and cached in memory.
 */
object QuranRepository {
    /**
     * Serializes load so concurrent first callers parse only once; later callers wait and then get
     * the cached list.
     */
    private val lock = Mutex()
    private var surahs: List<Surah> = emptyList()
    private var ayahs: Map<Int, List<Ayah>> = emptyMap()

    suspend fun load(context: Context): List<Surah> = lock.withLock {
        // An empty list also means not loaded yet, so an asset with no surahs is parsed again on
        // every call.
        if (surahs.isNotEmpty()) return@withLock surahs
        withContext(Dispatchers.IO) {
            val loadedSurahs = ArrayList<Surah>(114)
            val loadedAyahs = HashMap<Int, List<Ayah>>(128)
            val stream = context.assets.open("quran/quran.json")
            JsonReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                reader.beginArray()
                while (reader.hasNext()) {
                    // These defaults stay when a key is missing; without "n" the surah is stored
                    // under number 0.
                    var number = 0
                    var arabic = ""
                    var english = ""
                    var meaning = ""
                    var bangla = ""
                    var type = ""
                    val list = ArrayList<Ayah>()

                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "n" -> number = reader.nextInt()
                            "ar" -> arabic = reader.nextString()
                            "en" -> english = reader.nextString()
                            "meaning" -> meaning = reader.nextString()
                            "bn" -> bangla = reader.nextString()
                            "type" -> type = reader.nextString()
                            "ayahs" -> {
                                reader.beginArray()
                                // Ayah numbers come from position in the array, starting at 1, not
                                // from the file.
                                var a = 1
                                while (reader.hasNext()) {
                                    reader.beginArray()
                                    val ar = reader.nextString()
                                    // Each ayah is an array of Arabic, translation and Bangla
                                    // strings; shorter arrays get "" for missing parts, so ["x"]
                                    // yields ("x", "", "").
                                    val tr = if (reader.hasNext()) reader.nextString() else ""
                                    val bn = if (reader.hasNext()) reader.nextString() else ""
                                    while (reader.hasNext()) reader.skipValue() // ignore any further values
                                    reader.endArray()
                                    list.add(Ayah(a, ar, tr, bn))
                                    a++
                                }
                                reader.endArray()
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    loadedSurahs.add(Surah(number, arabic, english, meaning, bangla, type, list.size))
                    // A repeated surah number replaces the earlier ayah list, but both Surah
                    // entries stay in the list.
                    loadedAyahs[number] = list
                }
                reader.endArray()
            }
            // Assigned only after the whole parse; an exception leaves the fields empty, so a
            // later call retries.
            surahs = loadedSurahs
            ayahs = loadedAyahs
        }
        surahs
    }

    suspend fun ayahs(context: Context, surah: Int): List<Ayah> {
        load(context)
        // An unknown surah number yields an empty list rather than null.
        return ayahs[surah] ?: emptyList()
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences("quran_prefs", Context.MODE_PRIVATE)

    fun saveLastRead(context: Context, surah: Int, ayah: Int) {
        prefs(context).edit().putInt("last_surah", surah).putInt("last_ayah", ayah).apply()
    }

    fun lastRead(context: Context): Pair<Int, Int>? {
        val s = prefs(context).getInt("last_surah", 0)
        // A stored surah of 0 means nothing was saved; the ayah defaults to 1.
        return if (s > 0) s to prefs(context).getInt("last_ayah", 1) else null
    }

    fun bookmarks(context: Context): Set<String> =
        prefs(context).getStringSet("bookmarks", emptySet()).orEmpty()

    /** Toggles a bookmark; returns true if now bookmarked. */
    fun toggleBookmark(context: Context, surah: Int, ayah: Int): Boolean {
        // The key format is "surah:ayah", for example "2:255".
        val key = "$surah:$ayah"
        // Edits a copy instead of the set returned by preferences.
        val current = bookmarks(context).toMutableSet()
        val added = !current.contains(key)
        if (added) current.add(key) else current.remove(key)
        // apply() writes in the background, so the return value reflects the new state before it
        // is persisted.
        prefs(context).edit().putStringSet("bookmarks", current).apply()
        return added
    }

    fun arabicSize(context: Context): Float = prefs(context).getFloat("arabic_size", 26f)
    fun setArabicSize(context: Context, v: Float) {
        prefs(context).edit().putFloat("arabic_size", v).apply()
    }

    fun banglaSize(context: Context): Float = prefs(context).getFloat("bangla_size", 15f)
    fun setBanglaSize(context: Context, v: Float) {
        prefs(context).edit().putFloat("bangla_size", v).apply()
    }

    fun showTranslation(context: Context): Boolean =
        prefs(context).getBoolean("show_translation", true)
    fun setShowTranslation(context: Context, v: Boolean) {
        prefs(context).edit().putBoolean("show_translation", v).apply()
    }
}
