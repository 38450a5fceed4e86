/*
 * Builds one updated notice from the edited text fields, saves it through the repository, then
 * confirms with a toast.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.models.NoticeDto
import com.example.data.repositories.ConfigRepository

suspend fun saveAllNotices(
    configRepo: ConfigRepository,
    context: Context,
    initialNotice: State<NoticeDto>,
    accountCreatedNotice: MutableState<String>,
    paymentNotice: MutableState<String>,
    homeNotice: MutableState<String>,
    disclaimer: MutableState<String>,
    supportMessage: MutableState<String>
) {
    // Fields not set here keep their values from initialNotice. Each edited value is trimmed, so "
    // Hi \n" is saved as "Hi", while the text states keep their untrimmed text.
    val updatedDto = initialNotice.value.copy(
        homeNotice = homeNotice.value.trim(),
        accountCreatedNotice = accountCreatedNotice.value.trim(),
        paymentNotice = paymentNotice.value.trim(),
        disclaimer = disclaimer.value.trim(),
        supportMessage = supportMessage.value.trim()
    )
    configRepo.updateNotice(updatedDto)
    // This line runs only if updateNotice returns normally, since an exception would skip the
    // toast and reach the caller.
    Toast.makeText(context, "All notices updated successfully!", Toast.LENGTH_SHORT).show()
}
