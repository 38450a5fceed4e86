package com.example.presentation.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.repositories.PaymentRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.navyBackground
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Auto-pay gateway settings (keys, URLs, limits) with a live connection test. */
@Composable
fun AdminAutoPayGatewayScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val paymentRepo = remember { PaymentRepository() }
    val enabled = remember { mutableStateOf(true) }
    val gatewayName = remember { mutableStateOf("") }
    val domain = remember { mutableStateOf("") }
    val baseUrl = remember { mutableStateOf("") }
    val checkoutUrl = remember { mutableStateOf("") }
    val brandKey = remember { mutableStateOf("") }
    val secretKey = remember { mutableStateOf("") }
    val webhookUrl = remember { mutableStateOf("") }
    val isAutoApprove = remember { mutableStateOf(true) }
    val minAmount = remember { mutableStateOf("") }
    val maxAmount = remember { mutableStateOf("") }
    val instructions = remember { mutableStateOf("") }
    val apiKey = remember { mutableStateOf("") }
    val apiBaseUrl = remember { mutableStateOf("") }
    val desktopMode = remember { mutableStateOf(true) }
    val manualVerify = remember { mutableStateOf(true) }
    val isSaving = remember { mutableStateOf(false) }
    val isTesting = remember { mutableStateOf(false) }
    val testResult = remember { mutableStateOf("") }

    // The form is filled once from the stored settings; a missing node keeps the empty form.
    LaunchedEffect(Unit) {
        val g = paymentRepo.observeAutoPayGateway().first() ?: return@LaunchedEffect
        enabled.value = g.enabled; gatewayName.value = g.gatewayName; domain.value = g.domain
        baseUrl.value = g.baseUrl; checkoutUrl.value = g.checkoutUrl; brandKey.value = g.brandKey
        secretKey.value = g.secretKey; webhookUrl.value = g.webhookUrl; isAutoApprove.value = g.isAutoApproveEnabled
        minAmount.value = g.minAmount.toString(); maxAmount.value = g.maxAmount.toString()
        instructions.value = g.instructions; apiKey.value = g.apiKey; apiBaseUrl.value = g.apiBaseUrl
        desktopMode.value = g.desktopMode; manualVerify.value = g.manualVerifyEnabled
    }

    Scaffold(
        topBar = { AppTopBar("Auto Pay Gateway", true, onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            GatewaySwitch("Gateway Enabled", enabled)
            GatewayField("Gateway Name", gatewayName)
            GatewayField("Domain", domain)
            GatewayField("Base URL", baseUrl)
            GatewayField("Checkout URL", checkoutUrl)
            GatewayField("BRAND-KEY", brandKey)
            GatewayField("SECRET-KEY", secretKey)
            GatewayField("API-KEY", apiKey)
            GatewayField("API Base URL", apiBaseUrl)
            GatewayField("Webhook URL", webhookUrl)
            GatewayField("Min Amount", minAmount)
            GatewayField("Max Amount", maxAmount)
            GatewayField("Instructions", instructions)
            GatewaySwitch("Auto Approve", isAutoApprove)
            GatewaySwitch("Desktop Mode", desktopMode)
            GatewaySwitch("Manual Verify", manualVerify)
            Button(
                onClick = {
                    isSaving.value = true
                    coroutineScope.launch {
                        saveAutoPayGatewaySettings(
                            paymentRepo, context, enabled, gatewayName, domain, baseUrl, checkoutUrl, brandKey, secretKey,
                            webhookUrl, isAutoApprove, minAmount, maxAmount, instructions, apiKey, apiBaseUrl, desktopMode,
                            manualVerify, isSaving
                        )
                    }
                },
                enabled = !isSaving.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Save Settings") }
            OutlinedButton(
                onClick = {
                    isTesting.value = true
                    coroutineScope.launch { testAutoPayGatewayConnection(brandKey, secretKey, apiKey, apiBaseUrl, testResult, isTesting) }
                },
                enabled = !isTesting.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Test Connection") }
            if (testResult.value.isNotBlank()) Text(testResult.value, color = textPrimary, fontSize = 13.sp)
        }
    }
}

@Composable
private fun GatewayField(label: String, state: MutableState<String>) {
    OutlinedTextField(state.value, { state.value = it }, label = { Text(label) }, modifier = Modifier.fillMaxWidth())
}

@Composable
private fun GatewaySwitch(label: String, state: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textSecondary, modifier = Modifier.weight(1f))
        Switch(checked = state.value, onCheckedChange = { state.value = it })
    }
}
