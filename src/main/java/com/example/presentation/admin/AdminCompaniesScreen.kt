package com.example.presentation.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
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
import com.example.data.repositories.SensivityRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.cleanBorderBlue
import com.example.ui.theme.dangerRed
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import kotlinx.coroutines.launch

/** The delete icon of the admin list rows. */
internal val adminDeleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Delete", tint = dangerRed)
}

/** The brands of the sensitivity flow: add one by name, delete one from its row. */
@Composable
fun AdminCompaniesScreen(
    sessionViewModel: AuthSessionViewModel,
    navigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val sensivityRepo = remember { SensivityRepository() }
    val companies = remember { sensivityRepo.observeCompanies() }.collectAsState(initial = emptyList())
    val showAddDialog = remember { mutableStateOf(false) }
    val newBrandName = remember { mutableStateOf("") }

    Scaffold(
        topBar = { AppTopBar(title = "Brands", showBack = true, onBack = navigateBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = { showAddDialog.value = true }, containerColor = gamingBluePrimary, contentColor = Color.White) {
                Icon(Icons.Default.Add, contentDescription = "Add Brand")
            }
        },
        containerColor = navyBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(companies.value) { company ->
                val rowContent = remember(company) { AdminCompanyRowContent(company, coroutineScope, sensivityRepo, context) }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface),
                    border = BorderStroke(1.dp, cleanBorderBlue.copy(alpha = 0.3f))
                ) { rowContent(this) }
            }
        }
    }

    if (showAddDialog.value) {
        AlertDialog(
            onDismissRequest = { showAddDialog.value = false },
            title = { Text("Add Brand") },
            text = {
                OutlinedTextField(
                    value = newBrandName.value,
                    onValueChange = { newBrandName.value = it },
                    label = { Text("Brand name") },
                    singleLine = true
                )
            },
            confirmButton = {
                Button(
                    onClick = { coroutineScope.launch { AddBrandAction(sensivityRepo, context, newBrandName, companies, showAddDialog)(this) } },
                    enabled = newBrandName.value.isNotBlank()
                ) { Text("Add") }
            },
            dismissButton = { TextButton(onClick = { showAddDialog.value = false }) { Text("Cancel") } }
        )
    }
}
