/*
 * A no-argument callback that, when invoked, selects the captured user for a balance change and
 * resets the amount input to empty.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.UserDto

internal class OpenBalanceDialogAction(
    private val user: UserDto,
    private val userForBalance: MutableState<UserDto?>,
    private val balanceAmountInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        userForBalance.value = user
        balanceAmountInput.value = ""
    }
}
