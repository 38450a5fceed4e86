/*
 * Wipes all data for one uid through the repository, then reports the outcome with a long toast
 * after clearing the caller's busy flag.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.repositories.DataManagementRepository

internal suspend fun clearAllDataAndReport(
    repo: DataManagementRepository,
    uid: String,
    context: Context,
    isBusy: MutableState<Boolean>,
) {
    val result = repo.clearAllData(uid)
    // The flag is cleared before either toast, so it drops whether the call succeeded or failed.
    isBusy.value = false
    if (result.isSuccess) {
        Toast.makeText(context, "সব ডাটা মুছে ফেলা হয়েছে।", Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(
            context,
            "ব্যর্থ হয়েছে: ${result.exceptionOrNull()?.message}",
            Toast.LENGTH_LONG,
        ).show()
    }
}
