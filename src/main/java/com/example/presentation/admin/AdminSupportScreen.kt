package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.models.SupportDto
import com.example.data.repositories.ConfigRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Edits the support contact links that the Support screen shows. */
@Composable
fun AdminSupportScreen(
    sessionViewModel: AuthSessionViewModel,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { ConfigRepository() }
    // Null until the stored links are read once; the fields start from them.
    var form by remember { mutableStateOf<SupportDto?>(null) }
    LaunchedEffect(Unit) { form = repo.observeSupport().first() }

    Scaffold(topBar = { AppTopBar("Support Links", showBack = true, onBack = onBack) }, containerColor = navyBackground) { padding ->
        val f = form ?: return@Scaffold
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OutlinedTextField(f.telegram, { form = f.copy(telegram = it) }, Modifier.fillMaxWidth(), label = { Text("Telegram link") })
            OutlinedTextField(f.whatsapp, { form = f.copy(whatsapp = it) }, Modifier.fillMaxWidth(), label = { Text("WhatsApp number or link") })
            OutlinedTextField(f.email, { form = f.copy(email = it) }, Modifier.fillMaxWidth(), label = { Text("Email") })
            OutlinedTextField(f.youtube, { form = f.copy(youtube = it) }, Modifier.fillMaxWidth(), label = { Text("YouTube link") })
            OutlinedTextField(f.message, { form = f.copy(message = it) }, Modifier.fillMaxWidth(), label = { Text("Message") }, minLines = 3)
            Button(
                onClick = {
                    scope.launch {
                        repo.updateSupport(f.copy(telegram = f.telegram.trim(), whatsapp = f.whatsapp.trim(), email = f.email.trim(), youtube = f.youtube.trim()))
                            .onSuccess {
                                repo.logAdminAction(sessionViewModel.currentUser.value?.userId.orEmpty(), "update_support", "support", f.telegram)
                                Toast.makeText(context, "Support links saved", Toast.LENGTH_SHORT).show()
                            }
                            .onFailure { Toast.makeText(context, it.message ?: "Save failed", Toast.LENGTH_SHORT).show() }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
            ) { Text("Save", fontWeight = FontWeight.Bold) }
        }
    }
}
