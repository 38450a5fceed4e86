package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.core.islamic.PrayerScheduler
import com.example.core.system.AppLogger
import com.example.core.system.NetworkStatus
import com.example.core.system.PremiumToolsStore
import com.example.core.system.ShizukuManager
import com.example.data.firebase.FirebaseManager
import com.example.ui.theme.AppThemeState

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        FirebaseManager.init(applicationContext)
        AppLogger.init(applicationContext)
        PremiumToolsStore.init(applicationContext)
        ShizukuManager.init(applicationContext)
        // Receives the activity itself, unlike the other inits, which get applicationContext.
        AppThemeState.init(this)
        NetworkStatus.init(applicationContext)
        // Runs on every launch; any exception from rescheduling is caught and dropped, so
        // setContent still shows the UI.
        runCatching { PrayerScheduler.rescheduleAll(applicationContext) }
        setContent {
            AppRoot()
        }
    }
}
