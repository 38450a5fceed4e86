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
    private val currentUserDelegate: State<UserDto?>,
    private val rejectionReasonDelegate: MutableState<String>,
    private val isOperatingDelegate: MutableState<Boolean>,
    private val orderToRejectDelegate: MutableState<TopUpOrderDto?>
) {
    /**
     * Expects the caller to have set the busy flag. It is cleared after the update whatever the
     * outcome.
     */
    suspend fun execute() {
        val res = topUpRepo.updateTopUpOrderStatus(
            order.orderId,
            "rejected",
            currentUserDelegate.value?.userId ?: "admin",
            rejectionReasonDelegate.value.ifBlank { "Invalid Transaction ID" }
        )
        isOperatingDelegate.value = false
        if (res.isSuccess) {
            configRepo.logAdminAction(
                currentUserDelegate.value?.userId ?: "admin",
                "REJECT_TOPUP_ORDER",
                order.orderId,
                "Rejected TrxID ${order.transactionId}: ${rejectionReasonDelegate.value}"
            )
            Toast.makeText(context, "Order rejected", Toast.LENGTH_SHORT).show()
            // Cleared only on success, so after a failure the order stays selected for another
            // try.
            orderToRejectDelegate.value = null
        }
    }
}
