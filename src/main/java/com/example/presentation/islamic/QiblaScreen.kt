package com.example.presentation.islamic

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.islamic.PrayerPrefs
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

private const val KAABA_LAT = 21.4225
private const val KAABA_LNG = 39.8262

/** Initial great-circle bearing from (lat, lng) to the Kaaba, degrees clockwise from true north. */
internal fun qiblaBearing(lat: Double, lng: Double): Double {
    val p = Math.toRadians(lat)
    val dl = Math.toRadians(KAABA_LNG - lng)
    val b = atan2(sin(dl), cos(p) * tan(Math.toRadians(KAABA_LAT)) - sin(p) * cos(dl))
    return (Math.toDegrees(b) + 360) % 360
}

/** The qibla bearing from the chosen city, and a compass arrow turned by the device's heading. */
@Composable
fun QiblaScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val city = remember { PrayerPrefs.city(context) }
    val bearing = remember(city) { qiblaBearing(city.lat, city.lng) }
    val azimuth = remember { mutableFloatStateOf(0f) }
    val accuracyLow = remember { mutableStateOf(false) }
    val hasSensor = remember { mutableStateOf(true) }

    DisposableEffect(Unit) {
        val sm = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        if (sensor == null) {
            hasSensor.value = false
            QiblaNoOpDisposable()
        } else {
            val listener = QiblaSensorListener(FloatArray(9), FloatArray(3), azimuth, accuracyLow)
            sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
            QiblaSensorDisposable(sm, listener)
        }
    }

    Scaffold(
        topBar = { AppTopBar("কিবলা", true, onBack) },
        containerColor = navyBackground
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(city.name, color = textSecondary)
            Text(
                "কিবলার দিক: ${bearing.roundToInt()}°", color = textPrimary,
                fontSize = 22.sp, fontWeight = FontWeight.Bold
            )
            // The arrow points at the qibla relative to where the top of the device faces.
            Icon(
                Icons.Default.Navigation, "কিবলা কম্পাস", tint = gamingBluePrimary,
                modifier = Modifier.size(160.dp).rotate((bearing - azimuth.floatValue).toFloat())
            )
            Text("ডিভাইসের দিক: ${azimuth.floatValue.roundToInt()}°", color = textSecondary)
            if (!hasSensor.value) Text("এই ডিভাইসে কম্পাস সেন্সর নেই", color = statusRejected)
            else if (accuracyLow.value) Text("কম্পাস ক্যালিব্রেট করুন (৮ আকারে ঘোরান)", color = statusRejected)
        }
    }
}
