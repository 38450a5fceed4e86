/*
 * A no-argument callback that stores one fixed image in shared Compose state when it is invoked.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.ZikirImageDto

class DeleteAction(
    private val image: ZikirImageDto,
    private val toDeleteState: MutableState<ZikirImageDto?>,
) : () -> Unit {
    /**
     * This replaces any image already stored, so only the most recent click is kept.
     */
    override fun invoke() {
        // Marks this image as pending deletion
        toDeleteState.value = image
    }
}
