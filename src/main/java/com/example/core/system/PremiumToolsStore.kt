/*
 * Keeps the user's cursor, preset, overlay, sensitivity and per-game profile settings as
 * StateFlows, backed by one private SharedPreferences file in which each list or config is stored
 * as a JSON string. The app must call init with a Context before saved values load or any write
 * lasts. Until then, every update changes only the in-memory flows, and the generic getters return
 * their defaults. Each mutator replaces the whole flow value and then rewrites that key's full
 * JSON. No stored entry is patched in place.
 */
package com.example.core.system

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

object PremiumToolsStore {
    private const val PREFS = "premium_tools"
    private var ctx: Context? = null
    private fun prefs() = ctx?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Runs only once, because later calls return as soon as ctx is set. Each key is parsed inside
     * its own runCatching, so a missing or malformed entry leaves that flow at its default without
     * blocking the others. The flows below are initialised when the object is created, so they
     * already exist here.
     */
    fun init(context: Context) {
        if (ctx != null) return
        ctx = context.applicationContext
        val sp = prefs() ?: return
        // A parse failure keeps CursorConfig() rather than clearing the value.
        sp.getString("cursor", null)?.let { runCatching { _cursor.value = CursorConfig.fromJson(JSONObject(it)) } }
        sp.getString("presets", null)?.let { runCatching {
            val arr = JSONArray(it)
            _presets.value = (0 until arr.length()).map {
                val obj = arr.getJSONObject(it); CursorPreset(obj.optString("name"), CursorConfig.fromJson(obj.getJSONObject("cfg")))
            }
        } }
        sp.getString("hud", null)?.let { runCatching {
            val obj = JSONObject(it)
            // The fallback values passed to opt* here must stay in step with the keys written by
            // updateHud. An older saved JSON without "net" therefore loads with net off.
            _hud.value = HudConfig(obj.optDouble("opacity", 0.9).toFloat(),
                obj.optBoolean("fps", true), obj.optBoolean("cpu", true), obj.optBoolean("ram", true),
                obj.optBoolean("temp", true), obj.optBoolean("bat", true), obj.optBoolean("net", false),
                obj.optString("text", "#FFFFFF"), obj.optString("accent", "#00E5FF"))
        } }
        sp.getString("profiles", null)?.let { runCatching {
            val arr = JSONArray(it)
            _profiles.value = (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                GameProfile(obj.optString("id"), obj.optString("name"), obj.optString("pkg"),
                    obj.optString("label"), obj.optInt("hz"), obj.optBoolean("boost", true),
                    obj.optBoolean("hud"), obj.optBoolean("cursor"), obj.optString("preset"),
                    obj.optBoolean("dnd"), obj.optString("sensi"), obj.optString("touch"),
                    obj.optString("perf"), obj.optString("notes"), obj.optLong("at"))
            }
        } }
        sp.getString("sensi_profiles", null)?.let { runCatching {
            val arr = JSONArray(it)
            _sensi.value = (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                SensitivityProfile(obj.optString("name"), obj.optString("game", "Free Fire"),
                    obj.optInt("g"), obj.optInt("rd"), obj.optInt("s2"), obj.optInt("s4"),
                    obj.optInt("sn"), obj.optInt("fl"), obj.optInt("dpi"), obj.optLong("at"))
            }
        } }
        // Seed the default profiles once; they replace saved profiles with the same id.
        if (!sp.getBoolean("default_profiles_v1", false)) {
            val defaults = listOf(
                GameProfile(
                    id = "ff", name = "Free Fire",
                    packageName = "com.dts.freefireth", appLabel = "Free Fire",
                    boostOnLaunch = true, touchProfile = "FAST", performanceProfile = "PERFORMANCE"
                ),
                GameProfile(
                    id = "ffmax", name = "Free Fire MAX",
                    packageName = "com.dts.freefiremax", appLabel = "Free Fire MAX",
                    boostOnLaunch = true, touchProfile = "FAST", performanceProfile = "PERFORMANCE"
                )
            )
            // The defaults come first, and any saved profile sharing their id is dropped. For
            // example, saved [ff(edited), x] becomes [ff(default), ffmax(default), x].
            _profiles.value = defaults + _profiles.value.filterNot { p -> defaults.any { it.id == p.id } }
            persistProfiles()
            // The flag is written only after the merged list has been persisted, so a failed seed
            // is retried on the next init.
            sp.edit().putBoolean("default_profiles_v1", true).apply()
        }
    }

    private val _cursor = MutableStateFlow(CursorConfig())
    val cursor: StateFlow<CursorConfig> = _cursor.asStateFlow()
    fun updateCursor(cfg: CursorConfig) { _cursor.value = cfg
        prefs()?.edit()?.putString("cursor", cfg.toJson().toString())?.apply() }

    private val _presets = MutableStateFlow<List<CursorPreset>>(emptyList())
    val presets: StateFlow<List<CursorPreset>> = _presets.asStateFlow()

    val builtInPresets: List<CursorPreset> = listOf(
        CursorPreset("Red Dot Pro", CursorConfig(shape = CursorShape.DOT, colorHex = "#FF1744", size = 10f)),
        CursorPreset("Green Classic", CursorConfig(shape = CursorShape.CROSS_DOT, colorHex = "#00E676", size = 30f, thickness = 3f, gap = 7f)),
        CursorPreset("Cyan Circle", CursorConfig(shape = CursorShape.CIRCLE_DOT, colorHex = "#00E5FF", size = 34f, thickness = 2.5f)),
        CursorPreset("Yellow Sniper", CursorConfig(shape = CursorShape.T_SHAPE, colorHex = "#FFEA00", size = 40f, thickness = 2f, gap = 5f)),
        CursorPreset("White Pointer", CursorConfig(shape = CursorShape.POINTER, colorHex = "#FFFFFF", size = 30f, thickness = 2f)),
        CursorPreset("Pink Square", CursorConfig(shape = CursorShape.SQUARE, colorHex = "#FF4081", size = 24f, thickness = 2.5f)),
    )

    /**
     * Snapshots the current cursor under this name. Any existing preset whose name matches
     * ignoring case is removed, so saving "aim" replaces "Aim", and the new entry goes to the end
     * of the list.
     */
    fun savePreset(name: String) {
        _presets.value = (_presets.value.filterNot { it.name.equals(name, true) } + CursorPreset(name, _cursor.value))
        persistPresets()
    }
    /**
     * Removes only an exact, case-sensitive name match.
     */
    fun deletePreset(name: String) { _presets.value = _presets.value.filterNot { it.name == name }; persistPresets() }
    /**
     * Built-ins are searched before user presets, so a user preset that shares a built-in's name
     * is never returned.
     */
    fun findPreset(name: String): CursorConfig? = (builtInPresets + _presets.value).find { it.name == name }?.config
    /**
     * Serialises every user preset, never the built-ins, as {name, cfg} objects in the shape that
     * init reads back.
     */
    private fun persistPresets() {
        val arr = JSONArray()
        _presets.value.forEach { arr.put(JSONObject().put("name", it.name).put("cfg", it.config.toJson())) }
        prefs()?.edit()?.putString("presets", arr.toString())?.apply()
    }

    private val _hud = MutableStateFlow(HudConfig())
    val hud: StateFlow<HudConfig> = _hud.asStateFlow()
    /**
     * The flow updates even when prefs() is null, so the overlay reflects the change for this
     * session only.
     */
    fun updateHud(cfg: HudConfig) {
        _hud.value = cfg
        prefs()?.edit()?.putString("hud", JSONObject()
            .put("opacity", cfg.opacity).put("fps", cfg.showFps).put("cpu", cfg.showCpu)
            .put("ram", cfg.showRam).put("temp", cfg.showTemp).put("bat", cfg.showBattery)
            .put("net", cfg.showNet).put("text", cfg.textColorHex).put("accent", cfg.accentHex)
            .toString())?.apply()
    }

    private val _sensi = MutableStateFlow<List<SensitivityProfile>>(emptyList())
    val sensitivityProfiles: StateFlow<List<SensitivityProfile>> = _sensi.asStateFlow()
    /**
     * Replaces any profile whose name matches ignoring case and appends the new one at the end of
     * the list.
     */
    fun saveSensitivityProfile(sp: SensitivityProfile) {
        _sensi.value = (_sensi.value.filterNot { it.name.equals(sp.name, true) } + sp)
        persistSensi()
    }
    fun deleteSensitivityProfile(name: String) {
        _sensi.value = _sensi.value.filterNot { it.name == name }; persistSensi()
    }
    /**
     * The short keys written here ("g", "rd", "s2" and so on) are the same ones init reads, so a
     * rename must be made in both places.
     */
    private fun persistSensi() {
        val arr = JSONArray()
        _sensi.value.forEach { arr.put(JSONObject().put("name", it.name).put("game", it.game)
            .put("g", it.general).put("rd", it.redDot).put("s2", it.scope2x).put("s4", it.scope4x)
            .put("sn", it.sniper).put("fl", it.freeLook).put("dpi", it.dpi).put("at", it.createdAt)) }
        prefs()?.edit()?.putString("sensi_profiles", arr.toString())?.apply()
    }

    private val _profiles = MutableStateFlow<List<GameProfile>>(emptyList())
    val profiles: StateFlow<List<GameProfile>> = _profiles.asStateFlow()
    /**
     * Replacement is by exact id. An edited profile moves to the end of the list rather than
     * keeping its position.
     */
    fun saveProfile(profile: GameProfile) {
        _profiles.value = (_profiles.value.filterNot { it.id == profile.id } + profile); persistProfiles()
    }
    fun deleteProfile(id: String) { _profiles.value = _profiles.value.filterNot { it.id == id }; persistProfiles() }
    /**
     * Also called by the default seeding in init, where it writes the merged list back before the
     * seed flag is set.
     */
    private fun persistProfiles() {
        val arr = JSONArray()
        _profiles.value.forEach { arr.put(JSONObject().put("id", it.id).put("name", it.name)
            .put("pkg", it.packageName).put("label", it.appLabel).put("hz", it.refreshRate)
            .put("boost", it.boostOnLaunch).put("hud", it.hudOnLaunch).put("cursor", it.cursorOnLaunch)
            .put("preset", it.cursorPreset).put("dnd", it.dndSuggest).put("sensi", it.sensitivityProfile)
            .put("touch", it.touchProfile).put("perf", it.performanceProfile)
            .put("notes", it.notes).put("at", it.createdAt)) }
        prefs()?.edit()?.putString("profiles", arr.toString())?.apply()
    }

    /**
     * Uses the same preferences file as the JSON entries, so callers must not use the keys cursor,
     * presets, hud, profiles, sensi_profiles or default_profiles_v1.
     */
    fun getBool(key: String, def: Boolean = false): Boolean = prefs()?.getBoolean(key, def) ?: def
    /**
     * apply() commits to memory at once and writes to disk asynchronously, so a read straight
     * after sees the new value.
     */
    fun putBool(key: String, v: Boolean) { prefs()?.edit()?.putBoolean(key, v)?.apply() }
    fun getString(key: String, def: String = ""): String = prefs()?.getString(key, def) ?: def
    fun putString(key: String, v: String) { prefs()?.edit()?.putString(key, v)?.apply() }
}
