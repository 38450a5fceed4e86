/*
 * Draws one top-up order as an admin card in Compose. The card shows a header with the user and
 * package, a coloured status badge, detail rows, an optional reason and server ID, and buttons
 * that depend on the status. Every value and collaborator comes in through the constructor, and
 * the card is drawn by calling the instance with a ColumnScope receiver. The status strings
 * "pending", "processing", "delivered" and "rejected" decide the badge colours and which rows and
 * buttons appear. Clicks are handed to the handler objects MarkProcessingClick, MarkDeliveredClick
 * and PrepareRejectClick, and the card itself only reads isOperating.
 */
package com.example.presentation.admin

import android.content.Context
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.TopUpOrderDto
import com.example.data.models.UserDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.TopUpRepository
import com.example.ui.theme.accentCyanGlow
import com.example.ui.theme.executeGreen
import com.example.ui.theme.goldAccentLight
import com.example.ui.theme.goldBackground
import com.example.ui.theme.navyBorder
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope

/**
 * The three MutableState fields belong to the caller and are only read here or passed on to click
 * handlers. The card holds no state of its own, so whatever the handlers write into them comes
 * back through the caller's recomposition.
 */
internal class AdminTopUpOrderCardContent(
    private val order: TopUpOrderDto,
    private val coroutineScope: CoroutineScope,
    private val topUpRepo: TopUpRepository,
    private val currentUser: State<UserDto?>,
    private val dateFormat: SimpleDateFormat,
    private val configRepo: ConfigRepository,
    private val context: Context,
    private val isOperating: MutableState<Boolean>,
    private val orderToReject: MutableState<TopUpOrderDto?>,
    private val rejectionReason: MutableState<String>
) {
    /**
     * Because this is an invoke operator, a caller can write the instance like a composable call
     * inside a Column, passing its ColumnScope as receiver. The whole card is rebuilt from the
     * current order on each recomposition.
     */
    @Composable
    operator fun invoke(receiver: ColumnScope) {
        with(receiver) {
            Column(modifier = Modifier.padding(16.dp)) {
                // TOP ROW: User info and status badge
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        // When userName is blank, the title falls back to the first six characters
                        // of userId. For example, "abc123xyz" gives "User ID: abc123", and take(6)
                        // returns the whole id when it is shorter than six characters.
                        Text(
                            text = if (order.userName.isNotBlank()) order.userName else "User ID: ${order.userId.take(6)}",
                            color = textPrimary,
                            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
                        )
                        // packageName is shown as stored, with no fallback when it is blank.
                        Text(
                            text = order.packageName,
                            color = textSecondary,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }

                    // Status badge
                    val badgeBg = when (order.status) {
                        "delivered" -> executeGreen.copy(alpha = 0.2f)
                        "rejected" -> statusRejected.copy(alpha = 0.2f)
                        else -> goldBackground
                    }
                    // Only "delivered" and "rejected" get their own colours, and any other status,
                    // including pending and processing, falls to the gold pair. The foreground
                    // value also colours the badge border.
                    val badgeFg = when (order.status) {
                        "delivered" -> executeGreen
                        "rejected" -> statusRejected
                        else -> goldAccentLight
                    }
                    // The badge text comes from OrderStatusLabel, while the colours are chosen
                    // above. A new status string therefore gets the gold else-branch colours
                    // whatever that label prints for it.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = badgeBg,
                        border = BorderStroke(1.dp, badgeFg),
                        content = { OrderStatusLabel(order) }
                    )
                }

                // The divider sits between two 10dp spacers so the header and the details are
                // spaced evenly.
                Spacer(Modifier.height(10.dp))
                Divider(thickness = 0.5.dp, color = navyBorder)
                Spacer(Modifier.height(10.dp))

                // UID & Price row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // With SpaceBetween, the player UID is pushed to the left edge and the price
                    // to the right.
                    Text(
                        text = "Player UID: ${order.playerId}",
                        color = accentCyanGlow,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The price is printed through string interpolation as stored, with no
                    // currency or decimal formatting applied here.
                    Text(
                        text = "Price: ${order.price}",
                        color = textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(Modifier.height(4.dp))

                // Middle row: method, transaction id and creation date
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "Method: ${order.method} • TrxID: ${order.transactionId}",
                        color = textSecondary,
                        fontSize = 12.sp
                    )
                    // Date(long) reads createdAt as milliseconds since the epoch, so a value
                    // stored in seconds would show a date near 1970. The pattern and time zone
                    // come from the caller's shared SimpleDateFormat.
                    Text(
                        text = dateFormat.format(Date(order.createdAt)),
                        color = textSecondary,
                        fontSize = 11.sp
                    )
                }

                // The reason line needs both a rejected status and a non-blank reason. A reason
                // stored on an order with any other status is not shown.
                if (order.status == "rejected" && order.rejectionReason.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = "Reason: ${order.rejectionReason}",
                        color = statusRejected,
                        fontSize = 12.sp
                    )
                }

                // Server ID, if set
                if (order.serverId.isNotBlank()) {
                    // Unlike the reason line, the server ID line has no spacer before it, so it
                    // sits directly under the row above.
                    Text(
                        text = "Server ID: ${order.serverId}",
                        color = accentCyanGlow,
                        fontSize = 12.sp
                    )
                }

                // CONTROL BUTTONS
                if (order.status == "pending") {
                    Spacer(Modifier.height(8.dp))
                    // This button is shown only for pending orders. It sets no enabled flag and is
                    // not passed isOperating, so it stays clickable while a delivery is running.
                    OutlinedButton(
                        onClick = MarkProcessingClick(coroutineScope, topUpRepo, order, currentUser),
                        modifier = Modifier.fillMaxWidth(),
                        content = { Text("MARK PROCESSING", fontWeight = FontWeight.Bold) }
                    )
                }
                // A pending order shows both the processing button and this row, while a
                // processing order shows only this row. Delivered, rejected and any other status
                // show no buttons, which makes the card read-only.
                if (order.status == "pending" || order.status == "processing") {
                    Spacer(Modifier.height(14.dp))
                    // Action Buttons
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // MarkDeliveredClick receives the shared isOperating state. While it is
                        // true, both this button and reject are disabled, which blocks a second
                        // approve or a reject during that time. weight(1f) on both buttons splits
                        // the row width equally after the 10dp gap.
                        Button(
                            onClick = MarkDeliveredClick(
                                coroutineScope,
                                isOperating,
                                topUpRepo,
                                order,
                                configRepo,
                                context,
                                currentUser
                            ),
                            enabled = !isOperating.value,
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = executeGreen),
                            content = { Text("DELIVERED", fontWeight = FontWeight.Bold) }
                        )
                        // Reject gets no repository or scope, only the order and the two states it
                        // can write, so this click only opens the screen's reason dialog.
                        OutlinedButton(
                            onClick = PrepareRejectClick(order, orderToReject, rejectionReason),
                            enabled = !isOperating.value,
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = statusRejected),
                            border = BorderStroke(1.dp, statusRejected),
                            content = { Text("REJECT", fontWeight = FontWeight.Bold) }
                        )
                    }
                }
            }
        }
    }
}
