package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.models.DynamicSettingDto
import com.example.data.repositories.SensivityRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.dangerRed
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The delete icon of a dynamic setting's row. */
@Composable
internal fun settingDeleteIcon() {
    Icon(Icons.Default.Delete, contentDescription = "Delete", tint = dangerRed)
}

/** Deletes the setting when its row's delete button is tapped. */
internal fun settingDeleteAction(
    coroutineScope: CoroutineScope,
    sensivityRepo: SensivityRepository,
    setting: DynamicSettingDto,
    context: Context
): () -> Unit = {
    coroutineScope.launch {
        sensivityRepo.deleteDynamicSetting(setting.settingId)
        Toast.makeText(context, "${setting.name} deleted", Toast.LENGTH_SHORT).show()
    }
}

/** The dynamic settings that the sensitivity flow shows as extra gaming settings. */
@Composable
fun AdminSettingsScreen(
    sessionViewModel: AuthSessionViewModel,
    navigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val sensivityRepo = remember { SensivityRepository() }
    val settings = remember { sensivityRepo.observeDynamicSettings() }.collectAsState(initial = emptyList())
    val showDialog = remember { mutableStateOf(false) }
    val settingName = remember { mutableStateOf("") }
    val settingDesc = remember { mutableStateOf("") }
    val defaultValue = remember { mutableStateOf("") }

    Scaffold(
        topBar = { AppTopBar(title = "Dynamic Settings", showBack = true, onBack = navigateBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = { showDialog.value = true }, containerColor = gamingBluePrimary, contentColor = Color.White) {
                Icon(Icons.Default.Add, contentDescription = "Add Setting")
            }
        },
        containerColor = navyBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(settings.value) { setting ->
                val rowContent = remember(setting) { AdminSettingRowContent(coroutineScope, sensivityRepo, setting, context) }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface)
                ) { rowContent(this) }
            }
        }
    }

    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            title = { Text("Add Setting") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = settingName.value, onValueChange = { settingName.value = it }, label = { Text("Setting name") }, singleLine = true)
                    OutlinedTextField(value = settingDesc.value, onValueChange = { settingDesc.value = it }, label = { Text("Description") })
                    OutlinedTextField(value = defaultValue.value, onValueChange = { defaultValue.value = it }, label = { Text("Default value") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(
                    onClick = { coroutineScope.launch { addAdminSetting(sensivityRepo, context, settingName, settingDesc, defaultValue, settings, showDialog) } },
                    enabled = settingName.value.isNotBlank()
                ) { Text("Add") }
            },
            dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("Cancel") } }
        )
    }
}
