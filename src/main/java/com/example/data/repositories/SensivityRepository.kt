/*
 * Exposes four Firebase Realtime Database nodes (companies, models, configs and settings) as live
 * lists of DTOs, with a suspend save and delete call for each node. Each observe method registers
 * a ValueEventListener inside callbackFlow. On every change it decodes all children, drops any
 * that fail to decode, optionally filters and sorts them, and sends the full list again. The
 * listener is removed when collection stops. Save methods choose a key (the DTO's own id, else a
 * push key, else a fallback), write the DTO with that id stamped in, and report the outcome as a
 * Result rather than throwing.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.CompanyDto
import com.example.data.models.DynamicSettingDto
import com.example.data.models.MobileModelDto
import com.example.data.models.SensivityConfigDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Holds no state of its own beyond the four node references, so any number of instances read and
 * write the same data.
 */
class SensivityRepository {
    /**
     * Each reference is read from FirebaseManager once, when the repository is built, and every
     * listener and write in this class goes through it.
     */
    private val companiesRef = FirebaseManager.companiesRef
    private val modelsRef = FirebaseManager.modelsRef
    private val configsRef = FirebaseManager.configsRef
    private val settingsRef = FirebaseManager.settingsRef

    // --- COMPANIES ---
    fun observeCompanies(): Flow<List<CompanyDto>> = callbackFlow {
        // A new listener is made for each collection of the flow, so two collectors register two
        // separate database listeners.
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Each child is decoded on its own. A child that getValue cannot turn into a
                // CompanyDto throws and becomes null, so one malformed record is dropped without
                // emptying the list.
                val list = snapshot.children.mapNotNull { 
                    try {
                        it.getValue(CompanyDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                // trySend never suspends the database callback. If the flow's buffer is full, this
                // list is simply not delivered. sortedBy is stable, so companies with equal
                // sortOrder keep their database order.
                trySend(list.sortedBy { it.sortOrder })
            }
            override fun onCancelled(error: DatabaseError) {
                // A cancelled read emits an empty list and leaves the flow open, so collectors see
                // the same thing as an empty node.
                trySend(emptyList())
            }
        }
        companiesRef.addValueEventListener(listener)
        // awaitClose keeps the producer alive until the collector stops. Its block unregisters the
        // listener, which would otherwise keep firing after collection ends.
        awaitClose { companiesRef.removeEventListener(listener) }
    }

    suspend fun saveCompany(company: CompanyDto): Result<Unit> {
        return try {
            // A blank id marks a new company and gets a push key. The lowercased name is used only
            // if that key is null. For example, companyId "c1" is written to companies/c1, while
            // "" gets a fresh push key.
            val itemId = if (company.companyId.isNotBlank()) company.companyId else (companiesRef.push().key ?: company.name.lowercase())
            // The copy stamps the chosen key into companyId, so the node key and the stored id
            // always match. await throws if the write fails, and the catch turns that into
            // Result.failure.
            companiesRef.child(itemId).setValue(company.copy(companyId = itemId)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteCompany(companyId: String): Result<Unit> {
        return try {
            // Only the company node is removed. Models and configs whose companyId refers to it
            // stay in their own nodes.
            companiesRef.child(companyId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- MODELS ---
    fun observeModels(companyId: String): Flow<List<MobileModelDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = snapshot.children.mapNotNull { 
                    try {
                        it.getValue(MobileModelDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                // The whole models node is downloaded and filtered on the client. The company
                // match ignores case, so a model stored with "C1" appears when observing "c1".
                val filtered = list.filter { it.companyId.equals(companyId, true) }
                trySend(filtered.sortedBy { it.sortOrder })
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        modelsRef.addValueEventListener(listener)
        awaitClose { modelsRef.removeEventListener(listener) }
    }

    /**
     * Uses the same decode and sort as observeModels but without the company filter, so it returns
     * every model in the node.
     */
    fun observeAllModels(): Flow<List<MobileModelDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = snapshot.children.mapNotNull { 
                    try {
                        it.getValue(MobileModelDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                trySend(list.sortedBy { it.sortOrder })
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        modelsRef.addValueEventListener(listener)
        awaitClose { modelsRef.removeEventListener(listener) }
    }

    suspend fun saveModel(model: MobileModelDto): Result<Unit> {
        return try {
            // The fallback key is "model_" followed by the current time in milliseconds. It is
            // used only when push() yields no key.
            val itemId = if (model.modelId.isNotBlank()) model.modelId else (modelsRef.push().key ?: "model_${System.currentTimeMillis()}")
            modelsRef.child(itemId).setValue(model.copy(modelId = itemId)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteModel(modelId: String): Result<Unit> {
        return try {
            // Configs that refer to this modelId are left in the configs node.
            modelsRef.child(modelId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- CONFIGS (SETTINGS) ---
    fun observeConfigs(companyId: String, modelId: String): Flow<List<SensivityConfigDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = snapshot.children.mapNotNull { 
                    try {
                        it.getValue(SensivityConfigDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                // companyId is matched ignoring case, but modelId must match exactly. So "c1"/"M1"
                // does not find configs stored under "c1"/"m1".
                val filtered = list.filter { it.companyId.equals(companyId, true) && it.modelId == modelId }
                
                // No stored configs for this company and model: emit built-in presets instead
                if (filtered.isEmpty()) {
                    // These presets are never written to the database and are rebuilt on every
                    // change. Each configId names its company and model, so saving one writes
                    // that model's own key.
                    val defaults = listOf(
                        SensivityConfigDto(
                            configId = "preset_smooth_${companyId}_$modelId",
                            companyId = companyId,
                            modelId = modelId,
                            name = "Premium Smooth",
                            description = "Optimized for fast drag headshots, low drag friction, and crisp crosshair resets.",
                            active = true,
                            settings = mapOf(
                                "dpi" to "440",
                                "pointer_speed" to "100",
                                "display_refresh_rate" to "120Hz",
                                "touch_hold_delay" to "Short (0.5s)",
                                "animation" to "0.5x",
                                "graphics_driver" to "Game Driver",
                                "dwell_timing" to "OFF",
                                "single_tap_to_active" to "ON",
                                "logger_buffer_size" to "64K"
                            )
                        ),
                        SensivityConfigDto(
                            configId = "preset_perf_${companyId}_$modelId",
                            companyId = companyId,
                            modelId = modelId,
                            name = "Esports Performance",
                            description = "Ultra-responsive touch latency setting with reduced graphics overhead.",
                            active = false,
                            settings = mapOf(
                                "dpi" to "480",
                                "pointer_speed" to "100",
                                "display_refresh_rate" to "120Hz",
                                "touch_hold_delay" to "Very Short (0.25s)",
                                "animation" to "OFF",
                                "graphics_driver" to "Game Driver",
                                "dwell_timing" to "OFF",
                                "single_tap_to_active" to "ON",
                                "logger_buffer_size" to "Off"
                            )
                        ),
                        SensivityConfigDto(
                            configId = "preset_balanced_${companyId}_$modelId",
                            companyId = companyId,
                            modelId = modelId,
                            name = "Balanced Precision",
                            description = "Stable gyroscope and touch drag stability for mid to long-range spray control.",
                            active = false,
                            settings = mapOf(
                                "dpi" to "410",
                                "pointer_speed" to "85",
                                "display_refresh_rate" to "90Hz",
                                "touch_hold_delay" to "Short (0.5s)",
                                "animation" to "0.5x",
                                "graphics_driver" to "Default",
                                "dwell_timing" to "OFF",
                                "single_tap_to_active" to "ON",
                                "logger_buffer_size" to "256K"
                            )
                        )
                    )
                    // Presets appear only while no stored config matches. If the user saves just
                    // the smooth preset, the next change emits only that one stored config, and
                    // the other two presets disappear from the list.
                    trySend(defaults)
                } else {
                    // At least one stored config matched, so only stored configs are sent, in
                    // database order and unsorted.
                    trySend(filtered)
                }
            }
            override fun onCancelled(error: DatabaseError) {
                // A cancelled read sends an empty list rather than the presets, so an error and an
                // empty node look different here.
                trySend(emptyList())
            }
        }
        configsRef.addValueEventListener(listener)
        awaitClose { configsRef.removeEventListener(listener) }
    }

    fun observeAllConfigs(): Flow<List<SensivityConfigDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = snapshot.children.mapNotNull { 
                    try {
                        it.getValue(SensivityConfigDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                // Sent unsorted and unfiltered, with no presets even when the node is empty.
                trySend(list)
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        configsRef.addValueEventListener(listener)
        awaitClose { configsRef.removeEventListener(listener) }
    }

    suspend fun saveConfig(config: SensivityConfigDto): Result<Unit> {
        return try {
            // The fallback key is "cfg_" followed by the current time in milliseconds. A preset
            // keeps its own non-blank configId and never reaches push().
            val itemId = if (config.configId.isNotBlank()) config.configId else (configsRef.push().key ?: "cfg_${System.currentTimeMillis()}")
            configsRef.child(itemId).setValue(config.copy(configId = itemId)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteConfig(configId: String): Result<Unit> {
        return try {
            // Deleting a stored config can bring the presets back if it was the last one stored
            // for its company and model.
            configsRef.child(configId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- DYNAMIC SETTINGS ---
    fun observeDynamicSettings(): Flow<List<DynamicSettingDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = snapshot.children.mapNotNull { 
                    try {
                        it.getValue(DynamicSettingDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                // Dynamic settings are sorted by sortOrder. As with companies, ties keep their
                // database order.
                trySend(list.sortedBy { it.sortOrder })
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        settingsRef.addValueEventListener(listener)
        awaitClose { settingsRef.removeEventListener(listener) }
    }

    suspend fun saveDynamicSetting(setting: DynamicSettingDto): Result<Unit> {
        return try {
            // The fallback key lowercases the name and replaces only spaces with underscores, so
            // "Touch Delay" becomes "touch_delay" while other characters are kept as they are.
            val itemId = if (setting.settingId.isNotBlank()) setting.settingId else (settingsRef.push().key ?: setting.name.lowercase().replace(" ", "_"))
            // setValue replaces the entire node at this key, so fields missing from the DTO are
            // not kept from an earlier write.
            settingsRef.child(itemId).setValue(setting.copy(settingId = itemId)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteDynamicSetting(settingId: String): Result<Unit> {
        return try {
            // Removes only the setting definition. Any config whose settings map uses this setting
            // keeps its stored value.
            settingsRef.child(settingId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
