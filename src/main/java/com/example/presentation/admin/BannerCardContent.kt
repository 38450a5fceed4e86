/*
 * Draws one banner as a card body: a 16:9 image area with an optional "Inactive" badge, then a row
 * holding the title, an optional link line and the sort order. All values come from the BannerDto
 * passed to the constructor. The content is emitted only when the instance is called from a
 * composable.
 */
package com.example.presentation.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.models.BannerDto
import com.example.ui.theme.navySurfaceVariant
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

class BannerCardContent(
    private val dto: BannerDto
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column {
            // Banner image, 16:9
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .background(navySurfaceVariant)
            ) {
                // A blank or whitespace-only URL skips the image. The box's background colour then
                // fills the area, and the fixed aspect ratio keeps the card the same height either
                // way.
                if (dto.imageUrl.isNotBlank()) {
                    // Crop fills the whole 16:9 box and trims the edges of images that have a
                    // different ratio.
                    AsyncImage(
                        model = dto.imageUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                // Badge for inactive banners
                if (!dto.active) {
                    // The badge is declared after the image inside the Box, so it stacks on top of
                    // it. With no alignment given, it sits in the top-start corner, so only its
                    // bottom-end corner is rounded.
                    Surface(
                        shape = RoundedCornerShape(bottomEnd = 10.dp),
                        color = statusRejected
                    ) {
                        Text(
                            "Inactive",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            fontSize = 10.sp
                        )
                    }
                }
            }

            // Title, link and sort order
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the title column all the width left after the sort-order text,
                // which pushes the number to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    // A blank title falls back to a fixed placeholder string, so the card never
                    // shows an empty heading.
                    Text(
                        dto.title.ifBlank { "(\u09b6\u09bf\u09b0\u09cb\u09a8\u09be\u09ae \u09a8\u09c7\u0987)" },
                        color = textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                    if (dto.link.isNotBlank()) {
                        Text("Link: " + dto.link, color = textSecondary, fontSize = 11.sp)
                    }
                }
                // The sort order is shown after a hash sign; for example, sortOrder 3 renders as
                // "#3".
                Text("#" + dto.sortOrder, color = textMuted)
            }
        }
    }
}
