/*
 * Lists a company's active models and reports the tapped one through onModelSelected. Models come
 * from SensivityRepository as a flow kept for each companyId. Inactive entries are filtered out on
 * each recomposition, before the empty check.
 */
package com.example.presentation.sensivity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.models.MobileModelDto
import com.example.data.repositories.SensivityRepository
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.navyBackground
import com.example.ui.theme.textSecondary

/** Second step: the active models of the chosen brand. */
@Composable
fun ModelSelectionScreen(
    companyId: String,
    companyName: String,
    onModelSelected: (MobileModelDto) -> Unit,
    onBack: () -> Unit
) {
    val sensivityRepo = remember { SensivityRepository() }
    // remember(companyId) keeps one flow per company, so recomposition does not restart collection
    // and reset the list to empty.
    val models by remember(companyId) { sensivityRepo.observeModels(companyId) }.collectAsState(initial = emptyList())
    val activeModels = models.filter { it.active }

    Scaffold(
        topBar = { AppTopBar(title = companyName.ifBlank { "Select Model" }, showBack = true, onBack = onBack) },
        containerColor = navyBackground
    ) { padding ->
        if (activeModels.isEmpty()) {
            // The empty message also appears before the flow first emits, because collection
            // starts from an empty list, and when every model is inactive.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No models for this brand yet.", color = textSecondary)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each card passes the whole model object, not just its id, to the caller.
                items(activeModels) { model ->
                    SelectionCard(model.modelName) { onModelSelected(model) }
                }
            }
        }
    }
}
