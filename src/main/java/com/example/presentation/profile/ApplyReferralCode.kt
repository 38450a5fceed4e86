/*
 * Sends the friend code for the user through the repository, then updates Compose state from the
 * returned Result: on success it empties the code field, rechecks the session and shows a long
 * toast containing the returned value; on failure it toasts the exception message.
 */
package com.example.presentation.profile

import android.widget.Toast
import com.example.data.models.UserDto
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AuthSessionViewModel

/** Applies the entered friend code, then refreshes the session on success and reports the outcome. */
     internal suspend fun applyReferralCode(
         repo: PromoRepository,
         user: UserDto,
         friendCode: androidx.compose.runtime.MutableState<String>,
         applying: androidx.compose.runtime.MutableState<Boolean>,
         sessionViewModel: AuthSessionViewModel,
         context: android.content.Context,
     ) {
         val r = repo.applyReferralCode(user, friendCode.value)
         // Cleared before either branch runs, so the in-progress flag drops whether the call
         // succeeded or failed.
         applying.value = false
         r.onSuccess { s ->
             friendCode.value = ""
             sessionViewModel.checkSession()
             Toast.makeText(
                 context,
                 "\u2705 \u09b0\u09c7\u09ab\u09be\u09b0 \u0995\u09cb\u09a1 $s \u09af\u09cb\u0997 \u09b9\u09af\u09bc\u09c7\u099b\u09c7! \u09aa\u09cd\u09b0\u09a5\u09ae Plan \u098f \u099b\u09be\u09a1\u09bc \u09aa\u09be\u09ac\u09c7\u09a8\u0964",
                 Toast.LENGTH_LONG,
             ).show()
         }
         r.onFailure { e -> Toast.makeText(context, e.message, Toast.LENGTH_LONG).show() }
     }
