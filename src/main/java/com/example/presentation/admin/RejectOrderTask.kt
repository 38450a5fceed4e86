/*
 * Carries out the rejection set up by the prepare step. It sends the "rejected" status with the
 * entered reason and clears the shared busy flag. On success it also logs an admin action, shows a
 * toast and clears the pending order.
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

class RejectOrderTask(
    private val topUpRepo: TopUpRepository,
    private val order: TopUpOrderDto,
    private val configRepo: ConfigRepository,
    private val context: Context,
    private val currentUser: State<UserDto?>,
    private val rejectionReason: MutableState<String>,
    private val isOperating: MutableState<Boolean>,
    private val orderToReject: MutableState<TopUpOrderDto?>
) {
    suspend fun execute() {
        // A blank reason, such as an emptied text field, falls back to a fixed default before
        // sending.
        val res = topUpRepo.updateTopUpOrderStatus(
            order.orderId,
            "rejected",
            currentUser.value?.userId ?: "admin",
            rejectionReason.value.ifBlank { "Invalid Transaction ID" }
        )
        isOperating.value = false
        if (res.isSuccess) {
            // The log message uses the raw reason, so a blank entry is logged empty even though
            // the default was sent.
            configRepo.logAdminAction(
                currentUser.value?.userId ?: "admin",
                "REJECT_TOPUP_ORDER",
                order.orderId,
                "Rejected TrxID ${order.transactionId}: ${rejectionReason.value}"
            )
            Toast.makeText(context, "Order rejected", Toast.LENGTH_SHORT).show()
            // Cleared only on success, so after a failed update the order stays selected for
            // rejection.
            orderToReject.value = null
        }
    }
}
