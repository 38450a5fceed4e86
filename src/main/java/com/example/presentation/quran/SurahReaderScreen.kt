/*
 * Shows one surah's ayahs and tracks the reading position. The surah list is loaded for the title,
 * and the ayahs for initialSurah. Once the ayahs arrive, the list scrolls to initialAyah. From
 * then on, whichever ayah is at the top is written to QuranRepository as the last read. Bookmarks,
 * text sizes and the translation switch each live in local Compose state that drives the UI, and
 * every change is also written to QuranRepository. The footer buttons pass the neighbouring surah
 * number to onNavigateToSurah, within 1..114.
 */
package com.example.presentation.quran

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.islamic.IslamicLibrary
import com.example.data.repositories.Ayah
import com.example.data.repositories.QuranRepository
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * One surah's ayahs from initialAyah on; the top visible ayah is saved as the last read, each ayah
 * can be bookmarked, and the text sizes and translation are the reader's own settings.
 */
@Composable
fun SurahReaderScreen(
    initialSurah: Int,
    initialAyah: Int,
    onBack: () -> Unit,
    onNavigateToSurah: (Int) -> Unit
) {
    val context = LocalContext.current
    // Only used for the title name. It starts empty and stays empty if the load fails.
    val surahs by produceState(emptyList<com.example.data.repositories.Surah>()) {
        value = runCatching { QuranRepository.load(context) }.getOrDefault(emptyList())
    }
    // Keyed on initialSurah, so it reloads if the surah changes. null means still loading. An
    // empty list means the load failed or returned nothing. The LaunchedEffect below depends on
    // that difference.
    val ayahs by produceState<List<Ayah>?>(null, initialSurah) {
        value = runCatching { QuranRepository.ayahs(context, initialSurah) }.getOrDefault(emptyList())
    }
    // A local copy of the stored "surah:ayah" keys. It is re-read after every toggle so the
    // bookmark icons redraw.
    var bookmarks by remember { mutableStateOf(QuranRepository.bookmarks(context)) }
    // Sizes and the switch are read once from the repository. After that, the dialog's controls
    // update both this state and the stored value.
    var arabicSize by remember { mutableFloatStateOf(QuranRepository.arabicSize(context)) }
    var banglaSize by remember { mutableFloatStateOf(QuranRepository.banglaSize(context)) }
    var showTranslation by remember { mutableStateOf(QuranRepository.showTranslation(context)) }
    var settingsOpen by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // Once the ayahs are there, open at initialAyah, then keep the top visible ayah as last read.
    LaunchedEffect(ayahs) {
        // While ayahs is still null there is nothing to scroll to. Because ayahs is the effect
        // key, the effect restarts when the list arrives.
        val list = ayahs ?: return@LaunchedEffect
        // This guard is required: with an empty list, list.size - 1 is -1, and coerceIn(0, -1)
        // would throw on the lines below.
        if (list.isEmpty()) return@LaunchedEffect
        // Converts the 1-based ayah to a 0-based index and clamps it. In a 7-ayah surah,
        // initialAyah 10 opens index 6 and initialAyah 0 opens index 0.
        listState.scrollToItem((initialAyah - 1).coerceIn(0, list.size - 1))
        // snapshotFlow emits the current top index after the scroll and again on each change,
        // until the effect is cancelled. Clamping matters because the footer row sits at index
        // list.size: with 7 ayahs, index 7 saves list[6]. The ayah's own number is saved, not the
        // index.
        snapshotFlow { listState.firstVisibleItemIndex }.collect { i ->
            QuranRepository.saveLastRead(context, initialSurah, list[i.coerceIn(0, list.size - 1)].number)
        }
    }

    // Stays empty until the surah list has loaded, so the title first shows only the number.
    val name = surahs.firstOrNull { it.number == initialSurah }?.banglaName.orEmpty()
    Scaffold(
        topBar = {
            AppTopBar("সূরা ${IslamicLibrary.bn(initialSurah)} $name", true, onBack, actions = {
                IconButton(onClick = { settingsOpen = true }) { Icon(Icons.Default.TextFields, "লেখার আকার") }
            })
        },
        containerColor = navyBackground
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // While loading, orEmpty yields no ayah cards, and only the footer item is shown.
            itemsIndexed(ayahs.orEmpty()) { _, a ->
                val key = "$initialSurah:${a.number}"
                // A tap on the card also saves that ayah as last read, independently of the scroll
                // tracking.
                Card(
                    modifier = Modifier.fillMaxWidth().clickable {
                        QuranRepository.saveLastRead(context, initialSurah, a.number)
                    },
                    colors = CardDefaults.cardColors(containerColor = navySurface)
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("আয়াত ${IslamicLibrary.bn(a.number)}", color = gamingBluePrimary, modifier = Modifier.weight(1f))
                            // Toggle first, then re-read. Reading before the toggle would leave
                            // the icon showing the old state.
                            IconButton(onClick = {
                                QuranRepository.toggleBookmark(context, initialSurah, a.number)
                                bookmarks = QuranRepository.bookmarks(context)
                            }) {
                                // The membership test depends on the stored keys having the same
                                // "surah:ayah" form as key. The home screen parses that same form.
                                val marked = key in bookmarks
                                Icon(
                                    if (marked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                                    if (marked) "বুকমার্ক সরান $key" else "বুকমার্ক $key",
                                    tint = gamingBluePrimary
                                )
                            }
                        }
                        // Line height is 1.6 times the font size, so a size of 28 gives 44.8sp.
                        // The Arabic is right-aligned across the full width.
                        Text(
                            a.arabic, color = textPrimary, fontSize = arabicSize.sp, lineHeight = (arabicSize * 1.6f).sp,
                            textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()
                        )
                        // With the switch off, both pronunciation and translation are hidden. With
                        // it on, blank fields are still skipped rather than drawn as empty lines.
                        if (showTranslation) {
                            if (a.pronunciation.isNotBlank()) Text(a.pronunciation, color = textSecondary, fontSize = banglaSize.sp)
                            if (a.translation.isNotBlank()) Text(a.translation, color = textPrimary, fontSize = banglaSize.sp)
                        }
                    }
                }
            }
            // The footer is the last lazy item, after all ayahs.
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Surah 1 has no previous button and surah 114 has no next button. With
                    // SpaceBetween, a lone button sits at the start or end of the row.
                    if (initialSurah > 1) OutlinedButton(onClick = { onNavigateToSurah(initialSurah - 1) }) { Text("আগের সূরা") }
                    if (initialSurah < 114) OutlinedButton(onClick = { onNavigateToSurah(initialSurah + 1) }) { Text("পরের সূরা") }
                }
            }
        }
    }

    // Shown only while settingsOpen is true. Both dismissing and the confirm button just close it,
    // because every control has already saved its value.
    if (settingsOpen) {
        AlertDialog(
            onDismissRequest = { settingsOpen = false },
            title = { Text("লেখার আকার") },
            text = {
                Column {
                    Text("আরবি: ${arabicSize.toInt()}")
                    // Each slider movement updates the state and writes to the repository, so a
                    // drag stores many intermediate values. The label truncates, so 27.6 shows as
                    // 27.
                    Slider(arabicSize, { arabicSize = it; QuranRepository.setArabicSize(context, it) }, valueRange = 18f..40f)
                    Text("অনুবাদ: ${banglaSize.toInt()}")
                    // Same pattern as the Arabic slider, over 12 to 24.
                    Slider(banglaSize, { banglaSize = it; QuranRepository.setBanglaSize(context, it) }, valueRange = 12f..24f)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("অনুবাদ দেখান", modifier = Modifier.weight(1f))
                        // The switch value is persisted immediately, like the sliders.
                        Switch(showTranslation, { showTranslation = it; QuranRepository.setShowTranslation(context, it) })
                    }
                }
            },
            confirmButton = { TextButton(onClick = { settingsOpen = false }) { Text("ঠিক আছে") } }
        )
    }
}
