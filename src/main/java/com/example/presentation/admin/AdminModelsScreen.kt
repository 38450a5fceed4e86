/*
 * Lists the mobile models stored for one brand and lets the admin add or delete them. The brand
 * list and the chosen brand's models both arrive as flows from SensivityRepository and are
 * collected into Compose state. Tapping a brand chip sets pickedCompanyId, which changes
 * companyId, and that change swaps in the models flow for the new brand. Adding goes through a
 * dialog whose Add button saves a MobileModelDto with the next sort order. Deleting is done from a
 * button on each row.
 */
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.models.CompanyDto
import com.example.data.models.MobileModelDto
import com.example.data.repositories.SensivityRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** The models of each brand: pick a brand, then add or delete its models. */
@Composable
fun AdminModelsScreen(
    sessionViewModel: AuthSessionViewModel,
    navigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one repository instance across recompositions, so the flows below are built
    // from the same object each time.
    val sensivityRepo = remember { SensivityRepository() }
    // The flow is remembered once, so collectAsState keeps a single subscription. Until the first
    // emission the list is empty and no chips are drawn.
    val companies by remember { sensivityRepo.observeCompanies() }.collectAsState(initial = emptyList())
    var pickedCompanyId by remember { mutableStateOf<String?>(null) }
    // Until a chip is tapped, the first brand counts as selected. For example, with brands [A, B]
    // and nothing picked, A's id is used. With no brands at all, companyId is the empty string,
    // and the add button below is hidden.
    val companyId = pickedCompanyId ?: companies.firstOrNull()?.companyId.orEmpty()
    // Keyed on companyId: when the selected brand changes, remember builds a new flow for that
    // brand and collectAsState starts collecting it in place of the old one.
    val models by remember(companyId) { sensivityRepo.observeModels(companyId) }.collectAsState(initial = emptyList())
    var showAddDialog by remember { mutableStateOf(false) }
    // Cleared only after a save from the Add button. Text that was typed and then cancelled is
    // still there when the dialog opens again.
    var newModelName by remember { mutableStateOf("") }

    Scaffold(
        topBar = { AppTopBar(title = "Models", showBack = true, onBack = navigateBack) },
        floatingActionButton = {
            if (companyId.isNotBlank()) {
                // The FAB is the only thing that sets showAddDialog to true, and it appears only
                // while companyId is non-blank. So the dialog only opens when a brand id is
                // available to save with.
                FloatingActionButton(onClick = { showAddDialog = true }, containerColor = gamingBluePrimary, contentColor = Color.White) {
                    Icon(Icons.Default.Add, contentDescription = "Add Model")
                }
            }
        },
        containerColor = navyBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Tapping a chip only records the choice; companyId above follows it on the next
            // recomposition.
            CompanyChips(companies, companyId) { pickedCompanyId = it }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Rows are given no key, so the lazy list identifies them by position.
                items(models) { model ->
                    AdminNamedRow(model.modelName) {
                        // The delete runs in the screen's coroutine scope, and the toast is shown
                        // after deleteModel returns. The row itself goes away only when the models
                        // flow emits a list without it.
                        coroutineScope.launch {
                            sensivityRepo.deleteModel(model.modelId)
                            Toast.makeText(context, "${model.modelName} deleted", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    // The dialog stays composed until one of its buttons or a dismiss sets showAddDialog back to
    // false.
    if (showAddDialog) {
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = { Text("Add Model") },
            text = {
                OutlinedTextField(value = newModelName, onValueChange = { newModelName = it }, label = { Text("Model name") }, singleLine = true)
            },
            confirmButton = {
                Button(
                    onClick = {
                        coroutineScope.launch {
                            // The name is trimmed, and the Add button is disabled while it is
                            // blank, so a whitespace-only name never reaches this line. The sort
                            // order is models.size + 1: with 3 models listed, the new one gets 4.
                            sensivityRepo.saveModel(MobileModelDto(companyId = companyId, modelName = newModelName.trim(), sortOrder = models.size + 1))
                            Toast.makeText(context, "Model added!", Toast.LENGTH_SHORT).show()
                            // The field is cleared and the dialog closed only once saveModel has
                            // returned, so the dialog stays open while the save is in progress.
                            newModelName = ""
                            showAddDialog = false
                        }
                    },
                    enabled = newModelName.isNotBlank()
                ) { Text("Add") }
            },
            dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text("Cancel") } }
        )
    }
}

/** A row of chips, one per brand, the selected one marked. */
@Composable
internal fun CompanyChips(companies: List<CompanyDto>, selectedId: String, onSelect: (String) -> Unit) {
    // The row scrolls sideways, so every brand chip stays reachable even when the chips are wider
    // than the screen.
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A chip shows as selected when its companyId equals selectedId. Tapping a chip passes its
        // id back through onSelect.
        companies.forEach { company ->
            FilterChip(selected = company.companyId == selectedId, onClick = { onSelect(company.companyId) }, label = { Text(company.name) })
        }
    }
}

/** A card with a name, an optional detail line and a delete button. */
@Composable
internal fun AdminNamedRow(name: String, detail: String = "", onDelete: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface)
    ) {
        // The name column takes weight(1f), which is the width left after the delete button. Long
        // names wrap instead of pushing the button off the card.
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(name, color = textPrimary, fontWeight = FontWeight.Bold)
                // detail defaults to "", and a blank detail is skipped, so callers that pass only
                // a name get a single line.
                if (detail.isNotBlank()) Text(detail, color = textSecondary)
            }
            IconButton(onClick = onDelete, content = adminDeleteIcon)
        }
    }
}
