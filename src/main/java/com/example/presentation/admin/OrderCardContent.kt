/*
 * Renders one shop order as an admin card and turns its two action buttons into order status
 * updates. OrderCardContent draws a header with the buyer and a colored status badge, the price
 * and date, the delivery details when a key field is filled, and complete and cancel buttons only
 * while the status is "pending". Both buttons hand their click to SetOrderStatusClick, differing
 * only in the status string they send. A click sets the shared isOperating flag, which disables
 * both buttons, then runs the repository update in the given coroutine scope. It clears the flag
 * afterwards and, on success, logs the admin action and shows a toast, or on failure shows the
 * error in a toast.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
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
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.OrderDto
import com.example.data.models.UserDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.ShopRepository
import com.example.ui.theme.ExecuteGreen
import com.example.ui.theme.GoldAccentLight
import com.example.ui.theme.GoldBackground
import com.example.ui.theme.NavyBorder
import com.example.ui.theme.NavySurfaceVariant
import com.example.ui.theme.StatusRejected
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.text.isBlank
import kotlin.text.take

// class to represent content of OrderCard
class OrderCardContent(
    private val order: OrderDto,
    private val dateFormat: SimpleDateFormat,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val shopRepo: ShopRepository,
    private val configRepo: ConfigRepository,
    private val currentUser: State<UserDto?>,
    private val isOperating: MutableState<Boolean>
) {

    // content of OrderCard
    @Composable
    fun ColumnScope.Content() {
        // Content is an extension on ColumnScope, so callers must invoke it from inside a Column;
        // it nests its own padded Column so the sections stack top to bottom.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            // header row containing order status and user info
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The left column takes the space the status badge leaves, because SpaceBetween
                // pushes the badge to the far edge.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // A blank or whitespace-only userDisplayName falls back to the first six
                    // characters of userId; take(6) returns the whole id when it is shorter.
                    Text(
                        text = order.userDisplayName.ifBlank { "User ID: ${order.userId.take(6)}" },
                        color = TextPrimary,
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
                    )

                    Text(text = order.productName, color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                }

                // Matching is exact and case-sensitive: "completed" gets a green tint at 20% alpha
                // and "cancelled" a red one. Every other value, "pending" included, gets the gold
                // background, so a value such as "Completed" also lands there.
                val statusBg: Color = when {
                    order.status == "completed" -> ExecuteGreen.copy(alpha = 0.2f)
                    order.status == "cancelled" -> StatusRejected.copy(alpha = 0.2f)
                    else -> GoldBackground
                }

                // The branches mirror statusBg one for one, and this color feeds both the badge
                // border and the label text, so all three parts of the badge agree.
                val statusColor: Color = when {
                    order.status == "completed" -> ExecuteGreen
                    order.status == "cancelled" -> StatusRejected
                    else -> GoldAccentLight
                }

                // The badge shrinks to fit the label, because the Surface gets no size modifier.
                Surface(shape = RoundedCornerShape(8.dp), color = statusBg, border = BorderStroke(1.dp, statusColor)) {
                    OrderStatusContent(order, statusColor)
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            Divider(thickness = 0.5.dp, color = NavyBorder)
            Spacer(modifier = Modifier.height(10.dp))

            // price and order date
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // toInt() drops any fraction, so 149.99 shows as 149. totalPrice already covers
                // the quantity.
                Text(
                    text = "Price: ${order.totalPrice.toInt()} ৳ (x${order.quantity})",
                    color = TextPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )

                // createdAt is read as milliseconds since the epoch, as java.util.Date expects.
                // The pattern and time zone come from the injected dateFormat.
                Text(text = dateFormat.format(Date(order.createdAt)), color = TextSecondary, fontSize = 11.sp)
            }

            // order details
            if (!order.customerName.isBlank() || !order.phone.isBlank() || !order.address.isBlank()) {
                // The box shows only when name, phone or address is non-blank. An order with only
                // a district, note or alternate phone shows no box, even though
                // OrderDetailsContent would list those fields.
                Spacer(modifier = Modifier.height(8.dp))
                Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = NavySurfaceVariant) {
                    OrderDetailsContent(order)
                }
            }
            // end of order details

            // accept / reject buttons
            if (order.status == "pending") {
                // Completed and cancelled orders fall outside this branch, so their cards have no
                // actions and cannot be changed again from here.
                Spacer(modifier = Modifier.height(14.dp))
                // Both buttons use weight(1f), so they split the row width evenly around the 10dp
                // gap.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Accept button
                    Button(
                        onClick = remember(coroutineScope, shopRepo, order, configRepo, currentUser, context) {
                            // The remembered handler is rebuilt only when a key changes.
                            // isOperating is passed as the state holder itself, so its current
                            // value is read when the click runs.
                            AcceptOrderClick(coroutineScope, isOperating, shopRepo, order, configRepo, context, currentUser)
                        },
                        modifier = Modifier.weight(1f).height(44.dp),
                        enabled = !isOperating.value,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ExecuteGreen
                        )
                    ) {
                        // The label reads COMPLETE, and the handler above sends the status
                        // "completed".
                        Text("COMPLETE", fontWeight = FontWeight.Bold)
                    }

                    // Reject button
                    OutlinedButton(
                        onClick = remember(coroutineScope, shopRepo, order, configRepo, currentUser, context) {
                            // This handler uses the same remember keys as the accept button.
                            // isOperating is left out of the keys and passed as the holder itself,
                            // so the click reads the flag's current value.
                            RejectOrderClick(coroutineScope, isOperating, shopRepo, order, configRepo, context, currentUser)
                        },
                        modifier = Modifier.weight(1f).height(44.dp),
                        enabled = !isOperating.value,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = StatusRejected
                        ),
                        border = BorderStroke(1.dp, StatusRejected)
                    ) {
                        // The label reads CANCEL, and the handler sends the status "cancelled".
                        Text("CANCEL", fontWeight = FontWeight.Bold)
                    }
                }
            }
            // end of accept / reject buttons
        }
    }
}

// status label inside the card's status badge
@Composable
private fun OrderStatusContent(order: OrderDto, color: Color) {
    // The raw status is uppercased as it stands, so an unexpected value still shows, for example
    // "shipped" as SHIPPED.
    Text(
        text = order.status.uppercase(),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

// delivery details the buyer entered; blank lines are left out
@Composable
private fun OrderDetailsContent(order: OrderDto) {
    Column(modifier = Modifier.padding(10.dp)) {
        // The list order fixes the display order. The filter drops blank values, so no line shows
        // a label with nothing after it.
        listOf(
            "Name" to order.customerName,
            "Phone" to order.phone,
            "Alt. phone" to order.altPhone,
            "Address" to order.address,
            "District" to order.district,
            "Note" to order.note
        ).filter { it.second.isNotBlank() }.forEach { (label, value) ->
            Text(text = "$label: $value", color = TextSecondary, fontSize = 12.sp)
        }
    }
}

// marks a pending order completed and logs the admin action
class AcceptOrderClick(
    scope: CoroutineScope,
    isOperating: MutableState<Boolean>,
    shopRepo: ShopRepository,
    order: OrderDto,
    configRepo: ConfigRepository,
    context: Context,
    currentUser: State<UserDto?>
) : () -> Unit by SetOrderStatusClick(scope, isOperating, shopRepo, order, configRepo, context, currentUser, "completed")

// cancels a pending order and logs the admin action
class RejectOrderClick(
    scope: CoroutineScope,
    isOperating: MutableState<Boolean>,
    shopRepo: ShopRepository,
    order: OrderDto,
    configRepo: ConfigRepository,
    context: Context,
    currentUser: State<UserDto?>
) : () -> Unit by SetOrderStatusClick(scope, isOperating, shopRepo, order, configRepo, context, currentUser, "cancelled")

/**
 * AcceptOrderClick and RejectOrderClick implement () -> Unit by delegating to an instance of this
 * class, each with a fixed status. Calling either one runs invoke below with that status.
 */
private class SetOrderStatusClick(
    private val scope: CoroutineScope,
    private val isOperating: MutableState<Boolean>,
    private val shopRepo: ShopRepository,
    private val order: OrderDto,
    private val configRepo: ConfigRepository,
    private val context: Context,
    private val currentUser: State<UserDto?>,
    private val status: String
) : () -> Unit {
    override fun invoke() {
        // The flag is set before the coroutine starts. The next recomposition then disables both
        // buttons, which blocks a second tap on either while the update is in flight.
        isOperating.value = true
        scope.launch {
            // The call suspends inside the launched coroutine and returns a Result, so failures
            // arrive through onFailure and are not thrown here.
            val res = shopRepo.updateOrderStatus(order.orderId, status)
            // Cleared on both outcomes, so a failure re-enables the buttons.
            isOperating.value = false
            // Logging and the success toast happen only after the status change is accepted, so a
            // failed update leaves no admin log entry.
            res.onSuccess {
                // If no user is loaded, the literal "admin" is logged as the actor.
                val adminUid = currentUser.value?.userId ?: "admin"
                // The action name joins a prefix and the uppercased status, so "completed" gives
                // SHOP_ORDER_COMPLETED and "cancelled" gives SHOP_ORDER_CANCELLED. The detail text
                // uses the raw userDisplayName, which may be blank, unlike the header's user ID
                // fallback.
                configRepo.logAdminAction(adminUid, "SHOP_ORDER_" + status.uppercase(), order.orderId, "${order.productName} x${order.quantity} for ${order.userDisplayName}")
                // The message repeats the status string, so it reads "Order completed" or "Order
                // cancelled".
                Toast.makeText(context, "Order $status", Toast.LENGTH_SHORT).show()
            }.onFailure {
                // The exception message is shown when it has one; otherwise the generic "Update
                // failed" is shown.
                Toast.makeText(context, it.message ?: "Update failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
