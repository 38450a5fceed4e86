/*
 * A no-argument callback that, when invoked, stores the captured user as the user to manage.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState

import com.example.data.models.UserDto

internal class OpenManageDialogAction(
    private val user: UserDto,
    private val userForManage: MutableState<UserDto?>,
) : () -> Unit {
    override fun invoke() {
        userForManage.value = user
    }
}
