package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.models.HomeCardDto
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.home.defaultHomeServices
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import kotlinx.coroutines.launch

/**
 * One editor per Home service card. A card without a stored override starts from the service's
 * own text and its default position, as Home shows it.
 */
@Composable
fun AdminHomeCardsScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { ContentRepository() }
    val cards by remember { repo.observeHomeCards() }.collectAsState(initial = emptyList())

    Scaffold(
        topBar = {
            AppTopBar("Home Cards", true, onNavigateBack, actions = {
                // Drops every stored card, so Home shows the built-in cards again.
                TextButton(onClick = {
                    scope.launch {
                        val result = repo.resetHomeCards()
                        Toast.makeText(context, if (result.isSuccess) "Home cards reset" else result.exceptionOrNull()?.message, Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Reset", color = Color.White) }
            })
        },
        containerColor = navyBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            itemsIndexed(defaultHomeServices) { index, def ->
                val stored = cards.firstOrNull { it.key == def.key }
                // Re-seeded when the stored card changes, so a save elsewhere shows here too.
                val cardState = remember(stored) {
                    mutableStateOf(stored ?: HomeCardDto(key = def.key, sortOrder = index))
                }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface)
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        AdminCardContent(cardState, scope, repo, context, def)(this)
                    }
                }
            }
        }
    }
}
