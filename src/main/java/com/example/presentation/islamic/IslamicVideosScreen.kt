/*
 * Lists the active Islamic videos from the content repository as cards, each with an optional 16:9
 * thumbnail, a title and an optional category. Tapping a card sends the video URL to the system in
 * a view intent, so the video opens in whichever app handles that link.
 */
package com.example.presentation.islamic

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.flow.map

/** The active Islamic videos; a tap opens the video's link. */
@Composable
fun IslamicVideosScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps a single flow across recompositions. The empty initial list shows the
    // placeholder until the first emission arrives.
    val videos by remember {
        // The "video" argument picks the content kind, and inactive items are dropped before they
        // reach the list.
        ContentRepository().observeIslamicContent("video").map { list -> list.filter { it.active } }
    }.collectAsState(initial = emptyList())
    Scaffold(
        topBar = { AppTopBar("ইসলামিক ভিডিও", true, onBack) },
        containerColor = navyBackground
    ) { pad ->
        if (videos.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                Text("এখনো কোনো ভিডিও নেই", color = textSecondary)
            }
        } else {
            LazyColumn(
                Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(videos) { v ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable {
                            // runCatching absorbs any exception from the launch, such as no app
                            // being able to open the URL, so the tap then does nothing.
                            runCatching {
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
                                // context is not an Activity.
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(v.videoUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }
                        },
                        colors = CardDefaults.cardColors(containerColor = navySurface)
                    ) {
                        Column {
                            // A blank thumbnail URL reserves no image space. Otherwise the image
                            // is cropped into a full-width 16:9 box; for example, 360 dp wide
                            // gives 202.5 dp tall.
                            if (v.thumbnailUrl.isNotBlank()) AsyncImage(
                                model = v.thumbnailUrl, contentDescription = null, contentScale = ContentScale.Crop,
                                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)
                            )
                            Text(v.title, color = textPrimary, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(12.dp))
                            // The category gets only start and bottom padding, so it sits right
                            // under the padded title.
                            if (v.category.isNotBlank()) Text(
                                v.category, color = textSecondary, modifier = Modifier.padding(start = 12.dp, bottom = 12.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
