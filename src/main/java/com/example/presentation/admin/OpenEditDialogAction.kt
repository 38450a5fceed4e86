/*
 * Prepares an edit dialog for one top-up package as a no-argument function. Invoking it stores the
 * package and copies its fields into the shared Compose states, then sets the flag that shows the
 * dialog.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState
import com.example.data.models.TopUpPackageDto

class OpenEditDialogAction(
    private val pkg: TopUpPackageDto,
    private val editingPackageState: MutableState<TopUpPackageDto?>,
    private val nameState: MutableState<String>,
    private val priceState: MutableState<String>,
    private val durationState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val featuresTextState: MutableState<String>,
    private val showEditDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingPackageState.value = pkg
        nameState.value = pkg.name
        priceState.value = pkg.price
        durationState.value = pkg.duration
        descriptionState.value = pkg.description
        // Features become one comma-and-space separated string, e.g. ["Fast", "Cheap"] gives
        // "Fast, Cheap"; an empty list gives an empty string.
        featuresTextState.value = pkg.features.joinToString(", ")
        // Set last, so the flag turns on only after every field state already holds this package's
        // values.
        showEditDialogState.value = true
    }
}
