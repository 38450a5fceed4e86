/*
 * Supplies the building blocks that LoginScreen and RegisterScreen assemble: a scrolling page
 * frame, a text field, a submit button and an error line. The screens own all state. These
 * composables only draw what they are given and report edits and clicks back through their
 * lambdas, so setting a screen's error string to empty is what hides the error line.
 */
package com.example.presentation.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.navyBackground
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary

/** Page frame shared by Login and Register: logo, title and the form below, scrollable. */
@Composable
internal fun AuthPage(title: String, content: @Composable () -> Unit) {
    // Modifier order matters here: the background comes before the status-bar inset so the colour
    // also fills behind the status bar, and verticalScroll comes before padding so the 24 dp
    // padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(navyBackground)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A null contentDescription marks the logo as decorative for accessibility services.
        Image(
            painter = painterResource(id = R.drawable.ic_ab_logo),
            contentDescription = null,
            modifier = Modifier.size(84.dp).clip(CircleShape)
        )
        Text(title, color = textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Black)
        // The caller's fields go straight into this Column, so the 12 dp spacing applies between
        // each of them too.
        content()
    }
}

/**
 * Single-line outlined field whose keyboard type also picks the masking: KeyboardType.Password
 * hides the characters, and any other type shows plain text.
 */
@Composable
internal fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    val isPassword = keyboardType == KeyboardType.Password
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

/** The main button; while [busy] it is disabled and says so. */
@Composable
internal fun AuthButton(text: String, busy: Boolean, onClick: () -> Unit) {
    // Disabling while busy keeps a second tap from starting another request before the first one
    // finishes.
    Button(
        onClick = onClick,
        enabled = !busy,
        shape = RoundedCornerShape(14.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(if (busy) "Please wait…" else text, fontWeight = FontWeight.Bold)
    }
}

/**
 * Draws nothing for a blank message, so an empty or whitespace-only string takes no space in the
 * form.
 */
@Composable
internal fun AuthError(message: String) {
    if (message.isNotBlank()) Text(message, color = statusRejected, fontSize = 13.sp)
}
