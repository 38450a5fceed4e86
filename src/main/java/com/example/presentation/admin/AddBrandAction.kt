/*
 * Saves a new active company built from the name in shared Compose state, then shows a toast,
 * clears the name and closes the add dialog by resetting its flag.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.models.CompanyDto
import com.example.data.repositories.SensivityRepository
import kotlinx.coroutines.CoroutineScope

internal class AddBrandAction(
    private val sensivityRepo: SensivityRepository,
    private val context: Context,
    private val newBrandName: MutableState<String>,
    private val companies: State<List<CompanyDto>>,
    private val showAddDialog: MutableState<Boolean>
) {

    /**
     * Sort order is one past the current list size, so with 3 companies the new one gets 4; if
     * saveCompany throws, the toast and resets below never run.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // The id is the untrimmed name in lower case with spaces turned into underscores.
        sensivityRepo.saveCompany(
            CompanyDto(
                companyId = newBrandName.value.lowercase().replace(" ", "_"),
                name = newBrandName.value.trim(),
                active = true,
                sortOrder = companies.value.size + 1
            )
        )
        Toast.makeText(context, "Brand added!", Toast.LENGTH_SHORT).show()
        newBrandName.value = ""
        showAddDialog.value = false
    }
}
