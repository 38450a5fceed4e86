/*
 * Tests PremiumToolsStore, a shared singleton that keeps cursor, HUD, game-profile and
 * sensitivity-profile settings as state flows and also writes each one as JSON under its own
 * string key. Every test goes through the public update or save call, checks the in-memory flow,
 * and then parses the stored string with getString. The store is initialised again before each
 * test, but its state can outlive a single test. For that reason the assertions filter by name or
 * id instead of comparing whole lists.
 */
package com.example.core.system

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.test.core.app.ApplicationProvider
import com.example.service.CursorRenderer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class PremiumToolsStoreTest {
    /**
     * The store is an object, so init runs before every test to make sure it is bound to the
     * Robolectric application context before any read or write.
     */
    @Before fun init() = PremiumToolsStore.init(ApplicationProvider.getApplicationContext<Application>())

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cursorPresetsAreFoundSavedAndDrawn() {
        // The !! makes the test fail at once if the built-in preset is not found by this name.
        val redDot = PremiumToolsStore.findPreset("Red Dot Pro")!!
        assertEquals(CursorShape.DOT, redDot.shape)
        val bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        CursorRenderer.draw(Canvas(bitmap), 30f, 30f, redDot, 1f, Paint(), Paint())
        // The pixel at the centre carries the preset's own colour when drawn at scale 1f.
        assertEquals(0xFFFF1744.toInt(), bitmap.getPixel(30, 30))
        // A pixel 15 px to the right of the centre is still 0, fully transparent, so the dot at
        // scale 1f does not reach that far.
        assertEquals(0, bitmap.getPixel(45, 30))

        val mine = redDot.copy(shape = CursorShape.CIRCLE, size = 40f)
        PremiumToolsStore.updateCursor(mine)
        // Saving "Mine" and then "mine" must leave exactly one preset, carrying the later
        // spelling, so presets are matched by name ignoring case and replaced.
        PremiumToolsStore.savePreset("Mine")
        PremiumToolsStore.savePreset("mine")
        assertEquals(listOf("mine"), PremiumToolsStore.presets.value.map { it.name }.filter { it.equals("mine", true) })
        assertEquals(mine, PremiumToolsStore.findPreset("mine"))
        // updateCursor also persists the current cursor under the "cursor" key, and that JSON must
        // round-trip through CursorConfig.fromJson to an equal value.
        assertEquals(mine, CursorConfig.fromJson(JSONObject(PremiumToolsStore.getString("cursor"))))
        PremiumToolsStore.deletePreset("mine")
        // The delete is case-insensitive as well, so a later find for the same name returns null.
        assertEquals(null, PremiumToolsStore.findPreset("mine"))
    }

    @Test
    fun hudConfigIsKeptAndSaved() {
        val cfg = HudConfig(opacity = 0.5f, showFps = false, showNet = true, accentHex = "#FF0000")
        PremiumToolsStore.updateHud(cfg)
        // updateHud publishes the exact object it was given through the hud flow.
        assertEquals(cfg, PremiumToolsStore.hud.value)
        // The saved HUD JSON uses the short keys fps, net and accent, not the property names.
        val saved = JSONObject(PremiumToolsStore.getString("hud"))
        assertFalse(saved.getBoolean("fps"))
        assertTrue(saved.getBoolean("net"))
        assertEquals("#FF0000", saved.getString("accent"))
    }

    @Test
    fun gameProfilesAreSeededOnceSavedAndDeleted() {
        // Default game profiles are present as soon as init has run. The default_profiles_v1 flag
        // records that seeding already happened, so it is done only once.
        assertTrue(PremiumToolsStore.profiles.value.map { it.id }.containsAll(listOf("ff", "ffmax")))
        assertTrue(PremiumToolsStore.getBool("default_profiles_v1"))
        val pubg = GameProfile("pubg", "PUBG", "com.tencent.ig", "PUBG Mobile", refreshRate = 90)
        PremiumToolsStore.saveProfile(pubg)
        // saveProfile replaces an existing profile with the same id, so the renamed copy is the
        // only "pubg" entry left.
        PremiumToolsStore.saveProfile(pubg.copy(name = "PUBG 90"))
        assertEquals(listOf("PUBG 90"), PremiumToolsStore.profiles.value.filter { it.id == "pubg" }.map { it.name })
        // refreshRate is stored under the short key "hz" in the profiles JSON.
        assertTrue(PremiumToolsStore.getString("profiles").contains("\"hz\":90"))
        PremiumToolsStore.deleteProfile("pubg")
        assertFalse(PremiumToolsStore.profiles.value.any { it.id == "pubg" })
        // deleteProfile removes the entry from the persisted JSON as well as from the flow.
        assertFalse(PremiumToolsStore.getString("profiles").contains("pubg"))
    }

    @Test
    fun sensitivityProfilesAreReplacedByNameAndDeleted() {
        PremiumToolsStore.saveSensitivityProfile(SensitivityProfile("Pro", general = 95, redDot = 90, scope2x = 85,
            scope4x = 80, sniper = 60, freeLook = 70, dpi = 480))
        // The second save differs only in case of the name and in general = 99, so it replaces the
        // first one.
        PremiumToolsStore.saveSensitivityProfile(SensitivityProfile("pro", general = 99, redDot = 90, scope2x = 85,
            scope4x = 80, sniper = 60, freeLook = 70, dpi = 480))
        val pro = PremiumToolsStore.sensitivityProfiles.value.filter { it.name.equals("pro", true) }
        assertEquals(listOf(99), pro.map { it.general })
        // Sensitivity profiles are saved as a JSON array under "sensi_profiles", and the replacing
        // entry ends up last.
        val all = JSONArray(PremiumToolsStore.getString("sensi_profiles"))
        val saved = all.getJSONObject(all.length() - 1)
        assertEquals(99, saved.getInt("g"))
        // The saved entry stores general as "g" and gets a game name that the constructor call
        // here did not pass.
        assertEquals("Free Fire", saved.getString("game"))
        PremiumToolsStore.deleteSensitivityProfile("pro")
        assertTrue(PremiumToolsStore.sensitivityProfiles.value.none { it.name == "pro" })
    }
}
