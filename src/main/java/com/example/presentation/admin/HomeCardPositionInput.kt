/*
 * Parses typed text into a home card's sort order, storing a copied DTO in the shared state.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.HomeCardDto

class HomeCardPositionInput(private val state: MutableState<HomeCardDto>) : (String) -> Unit {
    override fun invoke(input: String) {
        val dto = state.value
        val digits = input.filter { c -> c.isDigit() }
        // Since non-digits are dropped, "a1b2" gives 12, while empty input or digits too long for
        // an Int give 0.
        val position = digits.toIntOrNull() ?: 0
        state.value = dto.copy(sortOrder = position)
    }
}
