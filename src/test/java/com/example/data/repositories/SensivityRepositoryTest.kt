/*
 * Exercises SensivityRepository: companies, phone models, dynamic settings and sensitivity
 * configs, each saved, listed in order, and deleted. setUp resets and initialises Firebase before
 * building the repository. The names and ids this test writes start with "s-", and the filters
 * keep only those entries. When nothing is stored for a company and model, observeConfigs falls
 * back to three built-in presets, and it returns stored configs once one exists.
 */
package com.example.data.repositories

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.CompanyDto
import com.example.data.models.DynamicSettingDto
import com.example.data.models.MobileModelDto
import com.example.data.models.SensivityConfigDto
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SensivityRepositoryTest {
    private lateinit var repo: SensivityRepository

    @Before
    fun setUp() {
        FirebaseApp.resetStandIn()
        FirebaseManager.init(ApplicationProvider.getApplicationContext<Context>())
        repo = SensivityRepository()
    }

    @Test
    fun companiesModelsAndDynamicSettings() = runBlocking {
        // Beta is saved first with sortOrder 2, yet the list reads Alpha, Beta, so companies are
        // ordered by sortOrder and not by when they were saved.
        repo.saveCompany(CompanyDto(name = "s-Beta", sortOrder = 2)).getOrThrow()
        repo.saveCompany(CompanyDto(name = "s-Alpha", sortOrder = 1)).getOrThrow()
        val companies = repo.observeCompanies().first().filter { it.name.startsWith("s-") }
        assertEquals(listOf("s-Alpha", "s-Beta"), companies.map { it.name })
        val alpha = companies[0].companyId

        // A2 is saved under the uppercased company id but is listed for alpha, so a model's
        // company id is matched regardless of case.
        repo.saveModel(MobileModelDto(companyId = alpha.uppercase(), modelName = "A2", sortOrder = 2)).getOrThrow()
        repo.saveModel(MobileModelDto(companyId = alpha, modelName = "A1", sortOrder = 1)).getOrThrow()
        repo.saveModel(MobileModelDto(companyId = companies[1].companyId, modelName = "B1")).getOrThrow()
        val models = repo.observeModels(alpha).first()
        // A1 comes before A2 by sortOrder, and B1 belongs to the other company, so it is not
        // listed.
        assertEquals(listOf("A1", "A2"), models.map { it.modelName })
        repo.deleteModel(models[0].modelId).getOrThrow()
        repo.deleteCompany(companies[1].companyId).getOrThrow()
        // Deleting A1 and the Beta company leaves A2 as alpha's only model.
        assertEquals(listOf("A2"), repo.observeModels(alpha).first().map { it.modelName })
        assertFalse(repo.observeCompanies().first().any { it.name == "s-Beta" })

        repo.saveDynamicSetting(DynamicSettingDto(name = "s-Touch Delay", sortOrder = 2, options = listOf("Short", "Long"))).getOrThrow()
        repo.saveDynamicSetting(DynamicSettingDto(name = "s-DPI", sortOrder = 1)).getOrThrow()
        // Dynamic settings are ordered by sortOrder like companies, and their options list keeps
        // the order it was given.
        val settings = repo.observeDynamicSettings().first().filter { it.name.startsWith("s-") }
        assertEquals(listOf("s-DPI", "s-Touch Delay"), settings.map { it.name })
        assertEquals(listOf("Short", "Long"), settings[1].options)
        repo.deleteDynamicSetting(settings[0].settingId).getOrThrow()
        assertFalse(repo.observeDynamicSettings().first().any { it.name == "s-DPI" })
    }

    @Test
    fun configsFallBackToBuiltInPresetsUntilOneIsStored() = runBlocking {
        val presets = repo.observeConfigs("s-co", "s-m1").first()
        // Each preset id has the form preset_<kind>_<company>_<model>, for example
        // preset_smooth_s-co_s-m1, and only the smooth preset is active.
        assertEquals(listOf("preset_smooth", "preset_perf", "preset_balanced").map { "${it}_s-co_s-m1" }, presets.map { it.configId })
        assertEquals(listOf(true, false, false), presets.map { it.active })

        // The config is saved with company "S-CO" and found under "s-co". Once one is stored, it
        // replaces the presets for that model.
        repo.saveConfig(SensivityConfigDto(companyId = "S-CO", modelId = "s-m1", name = "Mine", settings = mapOf("dpi" to "400"))).getOrThrow()
        val stored = repo.observeConfigs("s-co", "s-m1").first().single()
        assertEquals("Mine" to "400", stored.name to stored.settings["dpi"])
        // Model s-m2 has nothing stored, so it still gets all three presets.
        assertEquals(3, repo.observeConfigs("s-co", "s-m2").first().size)
        repo.deleteConfig(stored.configId).getOrThrow()
        // After the delete, the config is gone from the full list as well.
        assertFalse(repo.observeAllConfigs().first().any { it.configId == stored.configId })

        // The same preset saved for two models is stored once for each.
        repo.saveConfig(presets[0]).getOrThrow()
        // This preset's id ends in s-m2, unlike presets[0], whose id ends in s-m1. Saving it
        // leaves s-m1 with its own single copy.
        repo.saveConfig(repo.observeConfigs("s-co", "s-m2").first()[0]).getOrThrow()
        assertEquals("s-m1", repo.observeConfigs("s-co", "s-m1").first().single().modelId)
    }
}
