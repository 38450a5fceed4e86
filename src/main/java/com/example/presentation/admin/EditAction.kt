package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.ZikirImageDto

/**
 * Only writes Compose state, which recomposes its readers; nothing is saved here.
 */
class EditAction(
    private val image: ZikirImageDto,
    private val editingState: MutableState<ZikirImageDto?>,
) : () -> Unit {
    override fun invoke() {
        // Marks this image as the one being edited
        editingState.value = image
    }
}
