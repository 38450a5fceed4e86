/*
 * Collects name, email, phone and password in remembered state and submits them in one repository
 * call, launched from a scope bound to the screen. It follows the login sequence: mark busy and
 * clear the error. On success it hands the user to the session, starts its session check and
 * navigates; on failure it shows the message.
 */
package com.example.presentation.auth

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import com.example.data.repositories.AuthRepository
import com.example.presentation.common.AuthSessionViewModel
import kotlinx.coroutines.launch

/**
 * New account with name, email, phone and password. On success the new user becomes the
 * session's user and the splash decides where to go; a failure shows the repository's message.
 */
@Composable
fun RegisterScreen(
    viewModel: AuthSessionViewModel,
    onBackClick: () -> Unit,
    onNavigateToSplash: () -> Unit
) {
    val authRepo = remember { AuthRepository() }
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }

    AuthPage(title = "Create Account") {
        AuthField(name, { name = it }, "Full Name")
        AuthField(email, { email = it }, "Email", KeyboardType.Email)
        AuthField(phone, { phone = it }, "Phone", KeyboardType.Phone)
        AuthField(password, { password = it }, "Password", KeyboardType.Password)
        AuthError(error)
        AuthButton("CREATE ACCOUNT", busy) {
            busy = true
            error = ""
            scope.launch {
                // No checks are made here before the call; the four fields go to the repository
                // exactly as typed.
                authRepo.register(name, email, phone, password)
                    .onSuccess { user ->
                        viewModel.setAuthenticatedUser(user)
                        viewModel.checkSession()
                        onNavigateToSplash()
                    }
                    .onFailure { error = it.message.orEmpty() }
                // Reached after either branch, so the button is usable again whether registration
                // succeeded or failed.
                busy = false
            }
        }
        TextButton(onClick = onBackClick) { Text("Already have an account? Login") }
    }
}
