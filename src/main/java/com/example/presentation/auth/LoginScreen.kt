/*
 * Keeps the form fields, a busy flag and separate error and info messages in remembered state.
 * Repository calls run in a coroutine scope bound to this screen, so they are cancelled if the
 * screen leaves composition. Login and password reset each clear both messages first, then report
 * their outcome through them.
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
import com.example.ui.theme.executeGreen
import kotlinx.coroutines.launch

/**
 * Email and password sign-in. On success the user becomes the session's user and the splash
 * decides where to go; a failure shows the repository's message.
 */
@Composable
fun LoginScreen(
    viewModel: AuthSessionViewModel,
    onRegisterClick: () -> Unit,
    onNavigateToSplash: () -> Unit
) {
    val authRepo = remember { AuthRepository() }
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var info by remember { mutableStateOf("") }

    AuthPage(title = "Login") {
        AuthField(email, { email = it }, "Email", KeyboardType.Email)
        AuthField(password, { password = it }, "Password", KeyboardType.Password)
        AuthError(error)
        if (info.isNotBlank()) Text(info, color = executeGreen)
        AuthButton("LOGIN", busy) {
            // Clearing both messages before the call keeps text from an earlier attempt from
            // showing next to the new result.
            busy = true
            error = ""
            info = ""
            scope.launch {
                // The call returns a Result. On success the session gets the user before
                // navigation; on failure the exception's message is shown. A failure without a
                // message leaves the error line hidden, because AuthError skips blank text.
                authRepo.login(email, password)
                    .onSuccess { user ->
                        viewModel.setAuthenticatedUser(user)
                        // Starts the live profile listener for the signed-in user.
                        viewModel.checkSession()
                        onNavigateToSplash()
                    }
                    .onFailure { error = it.message.orEmpty() }
                // Runs after either branch and re-enables the button.
                busy = false
            }
        }
        TextButton(onClick = {
            error = ""
            info = ""
            scope.launch {
                // The reset uses the email field as typed and does not set busy; the confirmation
                // shows the address with surrounding spaces trimmed.
                authRepo.sendPasswordReset(email)
                    .onSuccess { info = "Password reset email sent to ${email.trim()}" }
                    .onFailure { error = it.message.orEmpty() }
            }
        }) { Text("Forgot Password?") }
        TextButton(onClick = onRegisterClick) { Text("CREATE ACCOUNT") }
    }
}
