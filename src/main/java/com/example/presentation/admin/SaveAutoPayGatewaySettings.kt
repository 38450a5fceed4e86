/*
 * Builds a gateway settings record from the admin form's state holders, saves it through the
 * payment repository, and reports the outcome with a toast. Text fields are trimmed before saving.
 * A blank gateway name or API base URL falls back to a built-in default, and an amount that does
 * not parse falls back to a fixed limit. The saving flag is cleared as soon as the repository call
 * returns, so a busy indicator ends on both success and failure.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.data.models.AutoPayGatewayDto
import com.example.data.repositories.PaymentRepository

suspend fun saveAutoPayGatewaySettings(
    paymentRepo: PaymentRepository,
    context: Context,
    enabledState: MutableState<Boolean>,
    gatewayNameState: MutableState<String>,
    domainState: MutableState<String>,
    baseUrlState: MutableState<String>,
    checkoutUrlState: MutableState<String>,
    brandKeyState: MutableState<String>,
    secretKeyState: MutableState<String>,
    webhookUrlState: MutableState<String>,
    isAutoApproveState: MutableState<Boolean>,
    minAmountState: MutableState<String>,
    maxAmountState: MutableState<String>,
    instructionsState: MutableState<String>,
    apiKeyState: MutableState<String>,
    apiBaseUrlState: MutableState<String>,
    desktopModeState: MutableState<Boolean>,
    manualVerifyState: MutableState<Boolean>,
    isSavingState: MutableState<Boolean>
) {
    val g = AutoPayGatewayDto(
        enabled = enabledState.value,
        gatewayName = gatewayNameState.value.ifBlank { "OI PAY Auto Pay" },
        domain = domainState.value.trim(),
        baseUrl = baseUrlState.value.trim(),
        checkoutUrl = checkoutUrlState.value.trim(),
        brandKey = brandKeyState.value.trim(),
        secretKey = secretKeyState.value.trim(),
        webhookUrl = webhookUrlState.value.trim(),
        minAmount = minAmountState.value.toDoubleOrNull() ?: 10.0,
        maxAmount = maxAmountState.value.toDoubleOrNull() ?: 25000.0,
        isAutoApproveEnabled = isAutoApproveState.value,
        instructions = instructionsState.value.trim(),
        apiKey = apiKeyState.value.trim(),
        apiBaseUrl = apiBaseUrlState.value.trim().ifBlank {
            "https://pay.oipay.top/api/payment"
        },
        desktopMode = desktopModeState.value,
        manualVerifyEnabled = manualVerifyState.value,
        updatedAt = System.currentTimeMillis()
    )
    // res is a Result. On failure, the exception's message goes into the short toast, and the
    // toast shows "null" when the exception has no message.
    val res = paymentRepo.saveAutoPayGateway(g)
    isSavingState.value = false
    if (res.isSuccess) {
        Toast.makeText(context, "Auto Pay Gateway & Brand Key saved successfully!", Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, "Failed to save: ${res.exceptionOrNull()?.message}", Toast.LENGTH_SHORT).show()
    }
}
