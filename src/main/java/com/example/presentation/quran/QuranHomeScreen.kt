/*
 * Lists every surah for the reader, with shortcuts above the list. A last-read card and bookmark
 * chips reopen a surah at a stored ayah. Each tap ends in onOpenSurah(surah, ayah). The surah list
 * loads asynchronously and starts empty. Last-read and bookmarks are read from QuranRepository
 * once, when the screen enters composition, so changes made in the reader show up only after this
 * screen is composed again.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.islamic.IslamicLibrary
import com.example.data.repositories.QuranRepository
import com.example.data.repositories.Surah
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** The surah list, with the last-read place and the bookmarked ayahs to open again. */
@Composable
fun QuranHomeScreen(onOpenSurah: (Int, Int) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // produceState runs the load in a coroutine tied to this composition. runCatching turns any
    // failure into an empty list, so a failed load shows no surah cards instead of throwing.
    val surahs by produceState(emptyList<Surah>()) { value = runCatching { QuranRepository.load(context) }.getOrDefault(emptyList()) }
    // Remembered without keys, so it is read once per entry into composition. The nullable result
    // decides below whether the last-read card exists at all.
    val lastRead = remember { QuranRepository.lastRead(context) }
    // Stored as "surah:ayah".
    val bookmarks = remember {
        // Each entry is split on ":". Anything that is not exactly two parts, or whose surah part
        // is not a number, is dropped. A non-numeric ayah part falls back to 1. For example,
        // "2:255" becomes (2, 255), "2:x" becomes (2, 1) and "abc" is dropped. Sorting is numeric,
        // by surah then ayah, so "2:7" comes before "2:255".
        QuranRepository.bookmarks(context).mapNotNull { b ->
            b.split(":").takeIf { it.size == 2 }?.let { (s, a) -> s.toIntOrNull()?.let { it to (a.toIntOrNull() ?: 1) } }
        }.sortedWith(compareBy({ it.first }, { it.second }))
    }
    Scaffold(
        topBar = { AppTopBar("আল-কুরআন", true, onBack) },
        containerColor = navyBackground
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The card is emitted only when a last-read place exists. Its two parts are
            // destructured into surah s and ayah a.
            lastRead?.let { (s, a) ->
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { onOpenSurah(s, a) },
                        colors = CardDefaults.cardColors(containerColor = gamingBluePrimary)
                    ) {
                        Column(Modifier.padding(14.dp)) {
                            Text("সর্বশেষ পড়া", color = Color.White, fontSize = 12.sp)
                            // While the surah list is still loading, or if s matches no surah, the
                            // name is an empty string and the line shows only the numbers.
                            val name = surahs.firstOrNull { it.number == s }?.banglaName.orEmpty()
                            Text(
                                "সূরা ${IslamicLibrary.bn(s)} $name, আয়াত ${IslamicLibrary.bn(a)}",
                                color = Color.White, fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
            // The heading and all chips share one lazy item, so they scroll as a single block.
            // Each chip reopens its surah at the bookmarked ayah.
            if (bookmarks.isNotEmpty()) item {
                Text("বুকমার্ক", color = textSecondary)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    bookmarks.forEach { (s, a) ->
                        AssistChip(onClick = { onOpenSurah(s, a) }, label = { Text("${IslamicLibrary.bn(s)}:${IslamicLibrary.bn(a)}") })
                    }
                }
            }
            // A surah card always opens the reader at ayah 1.
            items(surahs) { s ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onOpenSurah(s.number, 1) },
                    colors = CardDefaults.cardColors(containerColor = navySurface)
                ) {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(IslamicLibrary.bn(s.number), color = gamingBluePrimary, fontWeight = FontWeight.Bold)
                        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                            Text("${s.banglaName} (${s.englishName})", color = textPrimary, fontWeight = FontWeight.SemiBold)
                            // The second line joins meaning, type and ayah count with bullets
                            // beneath the names.
                            Text("${s.meaning} • ${s.type} • ${IslamicLibrary.bn(s.ayahCount)} আয়াত", color = textSecondary, fontSize = 12.sp)
                        }
                        Text(s.arabicName, color = textPrimary, fontSize = 20.sp)
                    }
                }
            }
        }
    }
}
