/*
 * Checks that QuranRepository reads the surah list and ayahs from an asset bundled with the app,
 * and that it keeps the last-read position and bookmarks through the context.
 */
package com.example.data.repositories

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuranRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun surahListAndAyahsComeFromTheBundledAsset() = runBlocking {
        val surahs = QuranRepository.load(context)
        // The asset holds only surahs 1, 112, 113 and 114, and surah 1 has 7 ayahs.
        assertEquals(listOf(1, 112, 113, 114), surahs.map { it.number })
        assertEquals(7, surahs.first().ayahCount)
        val ikhlas = QuranRepository.ayahs(context, 112)
        assertEquals(listOf(1, 2, 3, 4), ikhlas.map { it.number })
        assertEquals("Allahus-samad", ikhlas[1].pronunciation)
        assertTrue(ikhlas[1].translation.isNotBlank())
        // Surah 2 is not in the asset, so ayahs returns an empty list rather than failing.
        assertTrue(QuranRepository.ayahs(context, 2).isEmpty())
    }

    @Test
    fun lastReadAndBookmarksAreKept() {
        // Nothing is saved yet, so there is no last-read position.
        assertNull(QuranRepository.lastRead(context))
        QuranRepository.saveLastRead(context, 113, 4)
        assertEquals(113 to 4, QuranRepository.lastRead(context))
        // toggleBookmark returns true when it adds a bookmark and false when it removes one.
        // Bookmarks are kept as "surah:ayah" strings, so after toggling 1:5 twice only "114:2" is
        // left.
        assertTrue(QuranRepository.toggleBookmark(context, 1, 5))
        assertTrue(QuranRepository.toggleBookmark(context, 114, 2))
        assertFalse(QuranRepository.toggleBookmark(context, 1, 5))
        assertEquals(setOf("114:2"), QuranRepository.bookmarks(context))
    }
}
