/*
 * Turns typed text into a home card badge, keeping the first six characters uppercased, and stores
 * a copied DTO in the shared state.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.HomeCardDto

class HomeCardCodeInput(private val state: MutableState<HomeCardDto>) : (String) -> Unit {
    override fun invoke(input: String) {
        val dto = state.value
        val code = input.take(6).uppercase()
        state.value = dto.copy(badge = code)
    }
}
