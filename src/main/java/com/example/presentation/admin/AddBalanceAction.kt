/*
 * Asks the payment repository to adjust one user's balance, then shows the outcome in a toast. On
 * success it writes an audit entry through the config repository and clears the selected user. On
 * failure it shows the error message and leaves the selection set.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.models.UserDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PaymentRepository

internal suspend fun addBalanceAction(
    paymentRepo: PaymentRepository,
    user: UserDto,
    amount: Double,
    configRepo: ConfigRepository,
    context: Context,
    currentUser: State<UserDto?>,
    isOperating: MutableState<Boolean>,
    userForBalance: MutableState<UserDto?>,
) {
    // The acting admin id falls back to "admin" when no current user is loaded, so this argument
    // is never null.
    val res = paymentRepo.adminAdjustBalance(
        user.userId,
        amount,
        currentUser.value?.userId ?: "admin",
    )
    // The busy flag is cleared before branching, so both outcomes end the operation.
    isOperating.value = false

    if (res.isFailure) {
        Toast.makeText(
            context,
            res.exceptionOrNull()?.message ?: "ব্যর্থ হয়েছে",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        configRepo.logAdminAction(
            currentUser.value?.userId ?: "admin",
            "ADD_BALANCE",
            user.userId,
            "Added ${amount.toInt()} ৳ to ${user.name}",
        )
        Toast.makeText(context, "Balance added!", Toast.LENGTH_SHORT).show()
        // The selected user is cleared only after success, so a failed attempt keeps it set for a
        // retry.
        userForBalance.value = null
    }
}
