/*
 * Streams the admin-managed dua entries from the content repository. It drops the inactive ones,
 * converts the rest to Dua and shows them as a scrolling list of cards, or a centred message when
 * none remain. The back and tasbih actions only call the supplied callbacks.
 */
package com.example.presentation.islamic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.islamic.Dua
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.flow.map

/** The active duas the admin added, as Dua cards; the top bar opens the tasbih. */
@Composable
fun DuaScreen(onBack: () -> Unit, onNavigateTasbih: () -> Unit) {
    // remember keeps one repository and one mapped flow across recompositions, so the flow is not
    // rebuilt and re-collected on each redraw. The state starts as an empty list, so the empty
    // message shows until the first emission.
    val duas by remember {
        // The "dua" argument picks the content kind. Filtering happens before mapping, so
        // switching an item's active flag off removes its card on the next emission.
        ContentRepository().observeIslamicContent("dua").map { list ->
            list.filter { it.active }.map { Dua(it.title, it.arabic, it.pronunciation, it.meaning, it.reference, it.category) }
        }
    }.collectAsState(initial = emptyList())
    Scaffold(
        topBar = {
            AppTopBar("দোয়া", true, onBack, actions = {
                IconButton(onClick = onNavigateTasbih) { Icon(Icons.Default.TouchApp, "তাসবিহ") }
            })
        },
        containerColor = navyBackground
    ) { pad ->
        if (duas.isEmpty()) {
            // The empty list covers both "not loaded yet" and "no active duas"; the screen shows
            // the same message for each.
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                Text("এখনো কোনো দোয়া নেই", color = textSecondary)
            }
        } else {
            LazyColumn(
                Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(duas) { d ->
                    Card(colors = CardDefaults.cardColors(containerColor = navySurface)) {
                        // Each field after the title appears only when it is non-blank, so a dua
                        // with only a title gives a one-line card.
                        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(d.title, color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                            if (d.category.isNotBlank()) Text(d.category, color = gamingBluePrimary, fontSize = 12.sp)
                            // fillMaxWidth gives TextAlign.End room to push the larger Arabic line
                            // to the right edge.
                            if (d.arabic.isNotBlank()) Text(
                                d.arabic, color = textPrimary, fontSize = 22.sp,
                                textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()
                            )
                            // Pronunciation, meaning and source each get a fixed Bengali prefix.
                            // Only the source uses the smaller 12 sp size.
                            if (d.pronunciation.isNotBlank()) Text("উচ্চারণ: ${d.pronunciation}", color = textSecondary)
                            if (d.meaning.isNotBlank()) Text("অর্থ: ${d.meaning}", color = textPrimary)
                            if (d.reference.isNotBlank()) Text("উৎস: ${d.reference}", color = textSecondary, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}
