/*
 * Exports all repository data as a JSON string, writes it to a chosen Uri, and toasts success, a
 * write error or an export error before clearing the busy flag.
 */
package com.example.presentation.admin

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.repositories.DataManagementRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportAllDataToFile(
    repo: DataManagementRepository,
    context: Context,
    uri: Uri,
    isBusy: MutableState<Boolean>,
) {
    val result = repo.exportAllData()
    result.onSuccess { jsonString ->
        try {
            // The file write blocks, so it runs on the IO dispatcher; execution then returns to
            // the caller's dispatcher for the toast.
            withContext(Dispatchers.IO) {
                writeJsonToUri(context, uri, jsonString)
            }
            Toast.makeText(context, "Export সফল হয়েছে!", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "ফাইলে লিখতে ব্যর্থ: ${e.message}", Toast.LENGTH_LONG)
                .show()
        }
    }
    result.onFailure { e ->
        Toast.makeText(context, "Export ব্যর্থ: ${e.message}", Toast.LENGTH_LONG).show()
    }
    isBusy.value = false
}
