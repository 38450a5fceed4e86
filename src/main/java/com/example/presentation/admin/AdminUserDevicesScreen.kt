package com.example.presentation.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.repositories.AuthRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.accentCyanLight
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The devices that the sensitivity calibration recorded on users' profiles, latest first. */
@Composable
fun AdminUserDevicesScreen(
    sessionViewModel: AuthSessionViewModel,
    navigateBack: () -> Unit
) {
    val authRepo = remember { AuthRepository() }
    val allUsers by remember { authRepo.observeAllUsers() }.collectAsState(initial = emptyList())
    val users = allUsers.filter { it.detectedDevice.isNotBlank() }.sortedByDescending { it.lastSensitivitySetupTime }
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    Scaffold(
        topBar = { AppTopBar(title = "Detected Devices", showBack = true, onBack = navigateBack) },
        containerColor = navyBackground
    ) { padding ->
        if (users.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No devices recorded yet.", color = textSecondary)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(users) { user ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = navySurface)
                    ) {
                        Column(Modifier.padding(14.dp)) {
                            Text(user.name.ifBlank { user.email }, color = textPrimary, fontWeight = FontWeight.Bold)
                            Text(user.email, color = textSecondary, fontSize = 12.sp)
                            Text(user.detectedDevice, color = accentCyanLight, fontWeight = FontWeight.Bold)
                            Text("${user.deviceDpi} DPI • ${user.deviceRefreshRate.toInt()} Hz", color = textSecondary, fontSize = 12.sp)
                            Text(dateFormat.format(Date(user.lastSensitivitySetupTime)), color = textSecondary, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
