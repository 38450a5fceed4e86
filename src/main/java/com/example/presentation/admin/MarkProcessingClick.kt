/*
 * Click handler that moves one top-up order to the "processing" status in a coroutine. Unlike the
 * delivered handler, it touches no busy flag, logs nothing and ignores the returned result.
 */
package com.example.presentation.admin

import androidx.compose.runtime.State

import com.example.data.models.TopUpOrderDto
import com.example.data.models.UserDto
import com.example.data.repositories.TopUpRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarkProcessingClick(
    private val scope: CoroutineScope,
    private val topUpRepo: TopUpRepository,
    private val order: TopUpOrderDto,
    private val currentUser: State<UserDto?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            topUpRepo.updateTopUpOrderStatus(order.orderId, "processing", currentUser.value?.userId ?: "admin")
        }
    }
}
