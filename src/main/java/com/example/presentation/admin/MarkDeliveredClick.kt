/*
 * Marks one top-up order delivered when used as a click handler. It raises the shared busy flag,
 * updates the status in a coroutine, then clears the flag and, only on success, logs an admin
 * action and shows a toast.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.models.TopUpOrderDto
import com.example.data.models.UserDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.TopUpRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarkDeliveredClick(
    private val scope: CoroutineScope,
    private val isOperating: MutableState<Boolean>,
    private val topUpRepo: TopUpRepository,
    private val order: TopUpOrderDto,
    private val configRepo: ConfigRepository,
    private val context: Context,
    private val currentUser: State<UserDto?>
) : () -> Unit {
    override fun invoke() {
        // Raised before the launch so the busy state shows at once.
        isOperating.value = true
        scope.launch {
            // Without a signed-in user, the literal "admin" is recorded as the actor.
            val res = topUpRepo.updateTopUpOrderStatus(order.orderId, "delivered", currentUser.value?.userId ?: "admin")
            // Cleared whether the update succeeded or not.
            isOperating.value = false
            if (res.isSuccess) {
                configRepo.logAdminAction(currentUser.value?.userId ?: "admin", "DELIVER_TOPUP_ORDER", order.orderId, "Delivered ${order.packageName} to UID ${order.playerId} (user ${order.userName})")
                Toast.makeText(context, "Marked as delivered", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
