package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.TopUpOrderDto

class PrepareRejectClick(
    private val order: TopUpOrderDto,
    private val orderToRejectDelegate: MutableState<TopUpOrderDto?>,
    private val rejectionReasonDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        orderToRejectDelegate.value = order
        // Overwrites any reason left from an earlier rejection. Setting the order marks which
        // order the rejection applies to.
        rejectionReasonDelegate.value = "Invalid or duplicate Transaction ID"
    }
}
