/*
 * Backs up, restores and wipes the default Firebase Realtime Database. Export reads the root
 * snapshot and turns its nested Map, List and scalar values into org.json objects through
 * anyToJson. Import parses JSON back into plain Kotlin maps and lists through jsonToAny and writes
 * them in one updateChildren call. Clearing deletes a fixed list of top-level nodes, then every
 * user but one. Each public call runs on Dispatchers.IO and returns errors as a Result.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Repository for whole-database backup and reset.
 * Reads/writes the root of the default Firebase Realtime Database (across all top-level nodes).
 */
class DataManagementRepository {

    /**
     * Root reference used by export, import and the top-level node removals.
     */
    private val rootRef = FirebaseManager.database.reference

    // Top-level nodes removed by [clearAllData]
    private val clearableTopLevelNodes = listOf(
        "payments", "payment_methods", "companies", "mobile_models",
        "sensivity_configs", "dynamic_settings", "userBalance",
        "AdminNotices", "topup_packages", "tournament_videos", "notices",
        "support", "setup_history", "admin_logs", "autopay_gateway",
        "products", "orders", "zikir_images", "official_notices", "pricing",
        "migrations"
    )

    /**
     * Exports the ENTIRE database root as a JSON string.
     */
    suspend fun exportAllData(): Result<String> = withContext(Dispatchers.IO) {
        try {
            val snapshot = rootRef.get().await()
            val anyData = snapshot.value
            // An empty database gives a null value, which becomes JSONObject.NULL and falls to the
            // else branch, so the export is the text null; objects and arrays are indented by two
            // spaces.
            val jsonStr = when (val json = anyToJson(anyData)) {
                is JSONObject -> json.toString(2)
                is JSONArray -> json.toString(2)
                else -> json.toString()
            }
            Result.success(jsonStr)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Restores the database from a JSON backup file. Merges/overwrites top-level nodes present in
     * the backup; nodes absent from the backup are left untouched (use [clearAllData] first for a full reset).
     */
    suspend fun importAllData(jsonText: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val jsonObj = JSONObject(jsonText)
            val parsed = jsonToAny(jsonObj) as? Map<String, Any?>
                ?: return@withContext Result.failure(Exception("Invalid backup file: root must be a JSON object"))
            // Each top-level key replaces its whole child in one update, and a key whose value is
            // JSON null deletes that child, since jsonToAny turns JSONObject.NULL into null.
            rootRef.updateChildren(parsed).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Removes the clearable top-level nodes and all users except the one
     * whose key equals [preserveAdminUid].
     */
    suspend fun clearAllData(preserveAdminUid: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Removals are awaited one at a time; if one fails, nodes already removed stay
            // removed, the rest are skipped and the failure is returned.
            for (node in clearableTopLevelNodes) {
                rootRef.child(node).removeValue().await()
            }

            val usersSnap = FirebaseManager.usersRef.get().await()
            for (userSnap in usersSnap.children) {
                // If preserveAdminUid matches no key, every user is removed.
                if (userSnap.key != preserveAdminUid) {
                    val uid = userSnap.key ?: continue
                    FirebaseManager.usersRef.child(uid).removeValue().await()
                }
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Recursively converts snapshot values to org.json types; map keys are stringified and other
     * scalars pass through unchanged, so mapOf("a" to listOf(1L, null)) becomes {"a":[1,null]}.
     */
    private fun anyToJson(value: Any?): Any {
        return when (value) {
            null -> JSONObject.NULL
            is Map<*, *> -> {
                val jo = JSONObject()
                value.forEach { (k, v) ->
                    jo.put(k.toString(), anyToJson(v))
                }
                jo
            }
            is List<*> -> {
                val ja = JSONArray()
                value.forEach { v ->
                    ja.put(anyToJson(v))
                }
                ja
            }
            else -> value
        }
    }

    /**
     * Reverses anyToJson: objects become mutable maps, arrays mutable lists and JSONObject.NULL
     * becomes null, so {"a":[1,null]} yields a map from a to the list (1, null).
     */
    private fun jsonToAny(value: Any?): Any? {
        return when (value) {
            null, JSONObject.NULL -> null
            is JSONObject -> {
                val map = mutableMapOf<String, Any?>()
                val keys = value.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    map[k] = jsonToAny(value.get(k))
                }
                map
            }
            is JSONArray -> {
                val list = mutableListOf<Any?>()
                for (i in 0 until value.length()) {
                    list.add(jsonToAny(value.get(i)))
                }
                list
            }
            else -> value
        }
    }
}
