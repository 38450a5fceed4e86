/*
 * Draws the inside of one notification card as a row: a rounded icon tile on the left, then a
 * column holding the title line, the body, and a muted footer. The caller supplies the accent
 * color, the icon and the unread flag, so this function only lays out what it is given. The accent
 * color tints the icon and, faded, fills the tile behind it.
 */
package com.example.presentation.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.AppNotificationDto
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.util.Date

/** The inside of one notification card: icon tile, title with the unread dot, body, type and date. */
@Composable
internal fun NotificationCardContent(color: Color, icon: ImageVector, notification: AppNotificationDto, unread: Boolean) {
        Row(modifier = Modifier.padding(14.dp)) {
            // The tile uses the same accent color as the icon tint, at 15% alpha, so the icon
            // stands out on a lighter shade of its own color.
            Box(modifier = Modifier.size(46.dp).clip(RoundedCornerShape(14.dp)).background(color.copy(alpha = .15f)), contentAlignment = Alignment.Center) {
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(26.dp), tint = color)
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the text column all the width left after the 46dp tile and 12dp
            // spacer, so long text wraps instead of pushing the card wider.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The title's weight keeps the unread dot pinned at the right end of the line.
                    Text(text = notification.title, modifier = Modifier.weight(1f), color = textPrimary, fontWeight = FontWeight.Bold)
                    // When unread is false no dot is drawn, and the title spans the whole line.
                    if (unread) Box(modifier = Modifier.size(9.dp).clip(CircleShape).background(statusRejected))
                }
                Text(text = notification.body, color = textSecondary, fontSize = 13.sp)
                // createdAt is passed to Date as epoch milliseconds, then formatted with dateFmt
                // and joined to the type by a bullet, for example "alert • <formatted date>".
                Text(text = notification.type + " \u2022 " + dateFmt.format(Date(notification.createdAt)), color = textMuted, fontSize = 11.sp)
            }
        }
    }
