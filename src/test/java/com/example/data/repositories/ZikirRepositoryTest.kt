/*
 * Checks that ZikirRepository numbers new images in the order they are added, lists them by
 * sortOrder, refuses an update without an id, and deletes by id. The test resets and initialises
 * Firebase itself before building the repository.
 */
package com.example.data.repositories

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.ZikirImageDto
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZikirRepositoryTest {
    @Test
    fun zikirImagesAreAddedOrderedEditedAndDeleted() = runBlocking {
        FirebaseApp.resetStandIn()
        FirebaseManager.init(ApplicationProvider.getApplicationContext<Context>())
        val repo = ZikirRepository()
        repo.addZikirImage(ZikirImageDto(imageUrl = "u1", caption = "A")).getOrThrow()
        repo.addZikirImage(ZikirImageDto(imageUrl = "u2", caption = "B")).getOrThrow()
        val images = repo.observeZikirImages().first()
        // Each new image gets the next sortOrder, 1 and then 2.
        assertEquals(listOf(1, 2), images.map { it.sortOrder })

        repo.updateZikirImage(images[0].copy(sortOrder = 2)).getOrThrow()
        repo.updateZikirImage(images[1].copy(sortOrder = 1, caption = "B2")).getOrThrow()
        // After the sortOrders are swapped, the list puts B2 before A.
        assertEquals(listOf("B2", "A"), repo.observeZikirImages().first().map { it.caption })
        // This image has no zikirId, so there is nothing to update and the call fails.
        assertTrue(repo.updateZikirImage(ZikirImageDto(caption = "no id")).isFailure)

        repo.deleteZikirImage(images[0].zikirId).getOrThrow()
        // Deleting the first image leaves only the second one.
        assertEquals(listOf(images[1].zikirId), repo.observeZikirImages().first().map { it.zikirId })
    }
}
