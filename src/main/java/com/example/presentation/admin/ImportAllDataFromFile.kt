/*
 * Reads JSON text from a Uri on the IO dispatcher and passes it to the repository import. It
 * toasts a blank-file warning, success, or the failure's message, then clears the busy flag.
 */
package com.example.presentation.admin

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.repositories.DataManagementRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importAllDataFromFile(
    context: Context,
    repo: DataManagementRepository,
    uri: Uri,
    isBusy: MutableState<Boolean>,
) {
    try {
        val jsonString = withContext(Dispatchers.IO) {
            readJsonFromUri(context, uri)
        }.orEmpty()

        if (jsonString.isBlank()) {
            Toast.makeText(context, "ফাইল খালি বা পড়া যায়নি", Toast.LENGTH_SHORT).show()
        } else {
            val result = repo.importAllData(jsonString)
            if (result.isSuccess) {
                Toast.makeText(context, "Import সফল হয়েছে!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(
                    context,
                    "Import ব্যর্থ: ${result.exceptionOrNull()?.message}",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    } catch (e: Exception) {
        // This catches exceptions thrown while reading or importing, while failures returned
        // inside the import Result are reported above.
        Toast.makeText(context, "Import ব্যর্থ: ${e.message}", Toast.LENGTH_LONG).show()
    }
    isBusy.value = false
}
