/*
 * Carries a Google sign-in switch and web client ID, both defaulted.
 */
package com.example.data.models

import androidx.annotation.Keep

@Keep
data class GoogleLoginDto(
    val enabled: Boolean = false,
    val webClientId: String = ""
)
