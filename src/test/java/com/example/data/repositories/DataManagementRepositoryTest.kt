/*
 * Checks that DataManagementRepository exports the whole database as JSON, clears it while keeping
 * the given admin's user node, and restores everything by importing that JSON. Users are seeded
 * through FirebaseManager.usersRef, and a top-level "migrations" node shows that clearing reaches
 * beyond users. The steps only make sense in order: export, then clear, then import the saved
 * export.
 */
package com.example.data.repositories

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.UserDto
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataManagementRepositoryTest {
    @Test
    fun exportClearAndImportKeepTheAdmin() = runBlocking {
        FirebaseApp.resetStandIn()
        FirebaseManager.init(ApplicationProvider.getApplicationContext<Context>())
        val repo = DataManagementRepository()
        val users = FirebaseManager.usersRef
        val migrations = FirebaseManager.database.reference.child("migrations")
        // The data is seeded directly through Firebase refs, so the export has both users and a
        // node outside users to cover.
        users.child("dm-admin").setValue(UserDto(name = "Admin")).await()
        users.child("dm-user").setValue(UserDto(name = "User", balance = 12.5)).await()
        migrations.child("dm-m1").setValue(true).await()

        // The JSON string is kept so the same snapshot can be imported after the clear.
        val json = repo.exportAllData().getOrThrow()
        repo.clearAllData("dm-admin").getOrThrow()
        // Clearing keeps only the user node whose key was passed as the admin, and every other
        // user is removed.
        assertEquals(listOf("dm-admin"), users.get().await().children.map { it.key })
        // Top-level nodes other than users are removed entirely.
        assertFalse(migrations.get().await().exists())

        repo.importAllData(json).getOrThrow()
        val restored = users.child("dm-user").get().await().getValue(UserDto::class.java)!!
        // Importing brings back user fields, including a fractional balance, unchanged.
        assertEquals("User" to 12.5, restored.name to restored.balance)
        assertTrue(migrations.child("dm-m1").get().await().getValue(Boolean::class.java)!!)
        // A JSON array at the top level is refused instead of being imported.
        assertTrue(repo.importAllData("[]").isFailure)
    }
}
