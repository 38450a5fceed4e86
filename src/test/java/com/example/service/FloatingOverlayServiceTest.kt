/*
 * Checks that the overlay service's static cursorActive and hudActive flags follow setCursor and
 * setHud, and that destroying the service clears the HUD flag. Robolectric only records the start
 * requests, so deliver passes each one to the created service in order. Turning the cursor off
 * must leave the HUD on, so the two flags change independently.
 */
package com.example.service

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class FloatingOverlayServiceTest {
    @Test
    fun hudAndCursorStartAndStop() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // The HUD counts frames; frames then come only as the test clock advances.
        ShadowChoreographer.setPaused(true)
        val service = Robolectric.buildService(FloatingOverlayService::class.java).create()
        // Runs until nextStartedService gives null, so every queued request is handled once.
        fun deliver() = generateSequence { shadowOf(app).nextStartedService }
            .forEach { service.withIntent(it).startCommand(0, 1) }

        FloatingOverlayService.setCursor(app, true)
        FloatingOverlayService.setHud(app, true)
        deliver()
        assertTrue(FloatingOverlayService.cursorActive.value)
        assertTrue(FloatingOverlayService.hudActive.value)

        FloatingOverlayService.setCursor(app, false)
        deliver()
        assertFalse(FloatingOverlayService.cursorActive.value)
        assertTrue(FloatingOverlayService.hudActive.value)

        service.destroy()
        assertFalse(FloatingOverlayService.hudActive.value)
    }
}
