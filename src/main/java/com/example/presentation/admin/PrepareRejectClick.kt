/*
 * Click handler that starts the rejection flow by storing this order as the one to reject and
 * prefilling a default reason.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.TopUpOrderDto

class PrepareRejectClick(
    private val order: TopUpOrderDto,
    private val orderToReject: MutableState<TopUpOrderDto?>,
    private val rejectionReason: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        orderToReject.value = order
        rejectionReason.value = "Invalid or duplicate Transaction ID"
    }
}
