/*
 * Click handler that launches a home card save on the given scope, so the click returns at once
 * while the save runs.
 */
package com.example.presentation.admin

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.models.HomeCardDto
import com.example.data.repositories.ContentRepository
import com.example.presentation.home.HomeService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SaveHomeCardClick(
    private val scope: CoroutineScope,
    private val repo: ContentRepository,
    private val context: Context,
    private val def: HomeService,
    private val state: MutableState<HomeCardDto>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A new task is built on each click, and it reads the card from state only once the
            // coroutine runs.
            SaveHomeCardTask(repo, context, def, state).run()
        }
    }
}
