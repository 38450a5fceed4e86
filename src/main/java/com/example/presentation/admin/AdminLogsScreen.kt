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
import com.example.data.repositories.ConfigRepository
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

/** Audit log of admin actions, newest first. */
@Composable
fun AdminLogsScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val logs by remember { ConfigRepository().observeAdminLogs() }.collectAsState(initial = emptyList())
    val dateFormat = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }
    val sorted = logs.sortedByDescending { it.timestamp }

    Scaffold(
        topBar = { AppTopBar("Audit Logs", true, onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        if (sorted.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No logs yet", color = textSecondary)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
                contentPadding = PaddingValues(vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(sorted) { log ->
                    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = navySurface)) {
                        Column(Modifier.padding(12.dp)) {
                            Text(log.action, color = accentCyanLight, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            Text(log.details, color = textPrimary, fontSize = 12.sp)
                            Text("${dateFormat.format(Date(log.timestamp))} • ${log.adminUid.take(8)}", color = textSecondary, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
