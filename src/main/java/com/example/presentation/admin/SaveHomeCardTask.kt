/*
 * Saves the current home card through the repository, then shows a short toast naming def's title
 * on success, or the failure's message otherwise.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.data.models.HomeCardDto
import com.example.data.repositories.ContentRepository
import com.example.presentation.home.HomeService

class SaveHomeCardTask(
    private val repo: ContentRepository,
    private val context: Context,
    private val def: HomeService,
    private val state: MutableState<HomeCardDto>,
) {
    suspend fun run() {
        // The card is read once before suspending, so edits made while saving are not included.
        val result = repo.saveHomeCard(state.value)
        val message = if (result.isSuccess) "Saved ${def.title}" else result.exceptionOrNull()?.message
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
