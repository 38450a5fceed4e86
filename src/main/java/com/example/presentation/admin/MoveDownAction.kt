/*
 * Bundles one image with a coroutine scope, the list state and the repository into a no-argument
 * callback that calls the shared move helper.
 */
package com.example.presentation.admin

import androidx.compose.runtime.State

import com.example.data.models.ZikirImageDto
import com.example.data.repositories.ZikirRepository

import kotlinx.coroutines.CoroutineScope

class MoveDownAction(
    private val image: ZikirImageDto,
    private val coroutineScope: CoroutineScope,
    private val imagesState: State<List<ZikirImageDto>>,
    private val zikirRepo: ZikirRepository,
) : () -> Unit {
    override fun invoke() {
        // The direction flag is the only difference from the upward action.
        moveZikirImage(coroutineScope, imagesState, zikirRepo, image, moveUp = false)
    }
}
