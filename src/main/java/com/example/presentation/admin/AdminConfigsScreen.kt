package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.models.SensivityConfigDto
import com.example.data.repositories.SensivityRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import kotlinx.coroutines.launch

/**
 * The stored configurations of each brand and model. Settings are typed one "key=value" a line.
 */
@Composable
fun AdminConfigsScreen(
    sessionViewModel: AuthSessionViewModel,
    navigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val sensivityRepo = remember { SensivityRepository() }
    val companies by remember { sensivityRepo.observeCompanies() }.collectAsState(initial = emptyList())
    val allModels by remember { sensivityRepo.observeAllModels() }.collectAsState(initial = emptyList())
    val allConfigs by remember { sensivityRepo.observeAllConfigs() }.collectAsState(initial = emptyList())
    var pickedCompanyId by remember { mutableStateOf<String?>(null) }
    var pickedModelId by remember { mutableStateOf<String?>(null) }
    val companyId = pickedCompanyId ?: companies.firstOrNull()?.companyId.orEmpty()
    val models = allModels.filter { it.companyId.equals(companyId, true) }
    val modelId = pickedModelId?.takeIf { id -> models.any { it.modelId == id } } ?: models.firstOrNull()?.modelId.orEmpty()
    val configs = allConfigs.filter { it.companyId.equals(companyId, true) && it.modelId == modelId }
    var showAddDialog by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var settingsText by remember { mutableStateOf("") }

    Scaffold(
        topBar = { AppTopBar(title = "Sensitivity Presets", showBack = true, onBack = navigateBack) },
        floatingActionButton = {
            if (modelId.isNotBlank()) {
                FloatingActionButton(onClick = { showAddDialog = true }, containerColor = gamingBluePrimary, contentColor = Color.White) {
                    Icon(Icons.Default.Add, contentDescription = "Add Config")
                }
            }
        },
        containerColor = navyBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CompanyChips(companies, companyId) { pickedCompanyId = it; pickedModelId = null }
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                models.forEach { model ->
                    FilterChip(selected = model.modelId == modelId, onClick = { pickedModelId = model.modelId }, label = { Text(model.modelName) })
                }
            }
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                items(configs) { config ->
                    AdminNamedRow(config.name, config.settings.entries.joinToString { "${it.key}: ${it.value}" }) {
                        coroutineScope.launch {
                            sensivityRepo.deleteConfig(config.configId)
                            Toast.makeText(context, "${config.name} deleted", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    if (showAddDialog) {
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = { Text("Add Config") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Config name") }, singleLine = true)
                    OutlinedTextField(value = description, onValueChange = { description = it }, label = { Text("Description") })
                    OutlinedTextField(value = settingsText, onValueChange = { settingsText = it }, label = { Text("Settings (key=value)") })
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val settings = settingsText.lines().mapNotNull { line ->
                            line.split("=", limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() }
                        }.toMap()
                        coroutineScope.launch {
                            sensivityRepo.saveConfig(
                                SensivityConfigDto(companyId = companyId, modelId = modelId, name = name.trim(), description = description.trim(), settings = settings)
                            )
                            Toast.makeText(context, "Config added!", Toast.LENGTH_SHORT).show()
                            name = ""; description = ""; settingsText = ""
                            showAddDialog = false
                        }
                    },
                    enabled = name.isNotBlank()
                ) { Text("Add") }
            },
            dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text("Cancel") } }
        )
    }
}
