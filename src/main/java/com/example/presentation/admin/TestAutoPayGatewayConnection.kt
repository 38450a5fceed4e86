/*
 * Tests the entered credentials by copying the key and URL fields into a probe record, then
 * sending one verification request with a fixed placeholder transaction id. When the probe is not
 * fully configured, a warning is written and no request is made. Otherwise, the success or failure
 * text from the Result is written to the result state. The testing flag is cleared on both of
 * these paths.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.AutoPayGatewayDto
import com.example.data.network.OiPayApi

/**
 * Verifies the configured BRAND-KEY + SECRET-KEY + API-KEY against the OI PAY
 * server and writes the outcome to the test result state.
 */
suspend fun testAutoPayGatewayConnection(
    brandKeyState: MutableState<String>,
    secretKeyState: MutableState<String>,
    apiKeyState: MutableState<String>,
    apiBaseUrlState: MutableState<String>,
    testResultState: MutableState<String>,
    isTestingState: MutableState<Boolean>
) {
    val probe = AutoPayGatewayDto(
        brandKey = brandKeyState.value.trim(),
        secretKey = secretKeyState.value.trim(),
        apiKey = apiKeyState.value.trim(),
        apiBaseUrl = apiBaseUrlState.value.trim()
    )
    if (!OiPayApi.isApiConfigured(probe)) {
        testResultState.value = "⚠️ API-KEY / SECRET-KEY / BRAND-KEY সব দিন — তাহলে আসল কানেকশন টেস্ট হবে। (এখন Easy link মোড চালু)"
        isTestingState.value = false
        return
    }

    val result = OiPayApi.verify(probe, transactionId = "TEST_CONNECTION_0000")
    // On success, a blank status is shown as "OK", and trim removes the trailing space when the
    // response message is empty.
    val message = result.fold(
        onSuccess = { resp ->
            val status = resp.status.ifBlank { "OK" }
            "✓ OI PAY সার্ভারে কানেক্ট হয়েছে। Response: $status ${resp.message}".trim()
        },
        onFailure = { err ->
            "✗ কানেক্ট হয়নি: ${err.message}"
        }
    )
    testResultState.value = message
    isTestingState.value = false
}
