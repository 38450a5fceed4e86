/*
 * Checks that AppThemeState.setMode switches isDark and the background colour MyApplicationTheme
 * provides, and that init reads the last mode back.
 */
package com.example.ui.theme

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import com.example.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppThemeStateTest {
    @get:Rule val compose = createComposeRule()

    @Before fun freeUiDispatcher() = TestApp.resetUiDispatcher()

    @Test
    fun modeIsPersistedAndThemeFollowsIt() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        var background = Color.Unspecified
        // The composition copies the theme's background into a local on each recomposition, so the
        // assertions read the last composed value.
        compose.setContent { MyApplicationTheme { background = MaterialTheme.colorScheme.background } }

        // setMode runs on the UI thread once idle, and waitForIdle lets the theme recompose before
        // the colour is checked.
        compose.runOnIdle { AppThemeState.setMode(context, AppThemeState.MODE_DARK) }
        compose.waitForIdle()
        assertTrue(AppThemeState.isDark)
        assertEquals(Color(0xFF0B1120), background)

        compose.runOnIdle { AppThemeState.setMode(context, AppThemeState.MODE_LIGHT) }
        compose.waitForIdle()
        assertFalse(AppThemeState.isDark)
        assertEquals(Color(0xFFF8FAFC), background)

        // init rereads the mode stored by the last setMode call, which was light.
        AppThemeState.init(context)
        assertEquals(AppThemeState.MODE_LIGHT, AppThemeState.mode)
    }
}
