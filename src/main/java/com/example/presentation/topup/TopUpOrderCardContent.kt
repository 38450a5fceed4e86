/*
 * Renders one top-up order as a padded column: a header row with the order details on the left and
 * a status chip on the right, and a rejection reason below it when that applies. The order's
 * status string picks the chip's fill and border colors and decides whether the reason line is
 * shown. The caller supplies the SimpleDateFormat, so the timestamp's pattern and time zone are
 * set outside this function. StatusChipContent draws the inside of the chip.
 */
package com.example.presentation.topup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.models.TopUpOrderDto
import com.example.ui.theme.accentCyanGlow
import com.example.ui.theme.executeGreen
import com.example.ui.theme.goldAccentLight
import com.example.ui.theme.goldBackground
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

import java.text.SimpleDateFormat
import java.util.Date

// Body of a single top-up order card: details on the left, status chip on the right,
// and the rejection reason underneath when the order was rejected.
@Composable
internal fun ColumnScope.TopUpOrderCardContent(
    dto: TopUpOrderDto,
    format: SimpleDateFormat,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The status is read once, so both color choices and the rejection check below use the
        // same value.
        val status = dto.status

        // With full width and SpaceBetween, the details sit at the start edge and the chip at the
        // end edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = dto.packageName,
                    color = textPrimary,
                    fontWeight = FontWeight.Bold
                )
                // The server part is added only when serverId has non-whitespace text. For
                // example, playerId "123" with serverId "45" gives "UID: 123 • Server: 45", and a
                // blank serverId gives "UID: 123".
                Text(
                    text = "UID: ${dto.playerId}${
                        if (dto.serverId.isNotBlank()) " • Server: ${dto.serverId}"
                        else ""
                    }",
                    color = accentCyanGlow,
                    fontSize = 12.sp
                )
                Text(
                    text = format.format(Date(dto.createdAt)),
                    color = textSecondary,
                    fontSize = 11.sp
                )
            }

            // The fill is the status color at 20% alpha and the border is the full color. Matching
            // is exact and case-sensitive, so "Delivered" or any other status falls back to the
            // gold colors.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = when (status) {
                    "delivered" -> executeGreen.copy(alpha = 0.2f)
                    "rejected" -> statusRejected.copy(alpha = 0.2f)
                    else -> goldBackground
                },
                border = BorderStroke(
                    1.dp, when (status) {
                        "delivered" -> executeGreen
                        "rejected" -> statusRejected
                        else -> goldAccentLight
                    }
                )
            ) {
                StatusChipContent(dto)
            }
        }

        // Both checks are needed: a rejected order with a blank reason shows no empty "Reason:"
        // line. The 6dp spacer appears only together with that text.
        if (status == "rejected" && dto.rejectionReason.isNotBlank()) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "Reason: ${dto.rejectionReason}",
                color = statusRejected,
                fontSize = 12.sp
            )
        }
    }
}
