/*
 * This is the same bundle as the downward action, but invoking it calls the shared move helper
 * with moveUp set to true.
 */
package com.example.presentation.admin

import androidx.compose.runtime.State

import com.example.data.models.ZikirImageDto
import com.example.data.repositories.ZikirRepository

import kotlinx.coroutines.CoroutineScope

class MoveUpAction(
    private val image: ZikirImageDto,
    private val coroutineScope: CoroutineScope,
    private val imagesState: State<List<ZikirImageDto>>,
    private val zikirRepo: ZikirRepository,
) : () -> Unit {
    override fun invoke() {
        // Each click makes a separate helper call with the same captured image.
        moveZikirImage(coroutineScope, imagesState, zikirRepo, image, moveUp = true)
    }
}
