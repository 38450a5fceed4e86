/*
 * A no-argument callback that, when invoked, stores the captured user as the target for plan
 * assignment.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.UserDto

internal class OpenPlanDialogAction(
    private val user: UserDto,
    private val userForPlan: MutableState<UserDto?>,
) : () -> Unit {
    override fun invoke() {
        userForPlan.value = user
    }
}
