/*
 * Renders one admin card for a payment: payer name or shortened ID, an optional phone, a status
 * badge, method, amount, transaction ID, creation time, and a rejection reason on rejected
 * payments. Approve and Reject buttons appear only while the status is "pending". The caller owns
 * all mutable state and passes it in. isOperating disables both buttons while an approval runs,
 * and handleRejectAction fills paymentToReject and rejectionReason for the caller to act on.
 * Approval runs in handleApproveAction, which calls the payment repository, logs to the config
 * repository only on success, and reports the result in a toast.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.PaymentDto
import com.example.data.models.UserDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PaymentRepository
import com.example.ui.theme.AccentCyanGlow
import com.example.ui.theme.ExecuteGreen
import com.example.ui.theme.GoldAccentLight
import com.example.ui.theme.GoldBackground
import com.example.ui.theme.NavyBorder
import com.example.ui.theme.StatusRejected
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bundles everything one card needs so the layout can be called without parameters. Because invoke
 * is an operator extension on ColumnScope, it can only be called where a ColumnScope receiver is
 * in scope.
 */
internal class AdminPaymentCardContent(val payment: PaymentDto, val dateFormat: SimpleDateFormat, val coroutineScope: CoroutineScope, val paymentRepo: PaymentRepository, val currentUser: State<UserDto?>, val configRepo: ConfigRepository, val context: Context, val isOperating: MutableState<Boolean>, val paymentToReject: MutableState<PaymentDto?>, val rejectionReason: MutableState<String>) {
    @Composable
operator fun ColumnScope.invoke(): Unit {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            // Top Status/Info Row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = payment.userName.ifBlank { "User ID: ${payment.userId.take(6)}" },
                        color = TextPrimary,
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
                    )
                    // The phone line is left out entirely when blank, so the name line stands
                    // alone.
                    if (payment.userPhone.isNotBlank()) {
                        Text(text = payment.userPhone, color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                }

                // Status matching is exact and case-sensitive. Any status other than "approved" or
                // "rejected", including "pending", gets the gold background.
                val badgeColor = when (payment.status) {
                    "approved" -> ExecuteGreen.copy(alpha = 0.2f)
                    "rejected" -> StatusRejected.copy(alpha = 0.2f)
                    else -> GoldBackground
                }
                // The border makes the same three-way choice as badgeColor, so a new status needs
                // adding to both.
                val textBorder =
                    BorderStroke(1.dp, if (payment.status == "approved") ExecuteGreen else if (payment.status == "rejected") StatusRejected else GoldAccentLight)

                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = badgeColor,
                    border = textBorder
                ) {
                    // The badge text is the raw status uppercased, so a status outside the three
                    // known values still shows, in the gold style.
                    AdminPaymentStatusText(payment)
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            Divider(color = NavyBorder, thickness = 0.5.dp)
            Spacer(modifier = Modifier.height(10.dp))

            // Method & amount
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(text = "Method: ${payment.method}", color = TextSecondary, fontSize = 13.sp)
                // The amount is printed through its default string form, with no currency or
                // rounding applied.
                Text(text = "Amount: ${payment.amount}", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(text = "TrxID: ${payment.transactionId}", color = AccentCyanGlow, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // Date(long) reads createdAt as milliseconds since the epoch. The pattern and time
                // zone come from the shared dateFormat passed in.
                Text(text = dateFormat.format(Date(payment.createdAt)), color = TextSecondary, fontSize = 11.sp)
            }

            // Both conditions are needed: a rejected payment with a blank reason shows no reason
            // line.
            if (payment.status == "rejected" && payment.rejectionReason.isNotBlank()) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(text = "Reason: ${payment.rejectionReason}", color = StatusRejected, fontSize = 12.sp)
            }

            // Only an exact "pending" status gets action buttons, so approved and rejected cards
            // stay read-only.
            if (payment.status == "pending") {
                Spacer(modifier = Modifier.height(14.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Approve
                    Button(
                        onClick = { handleApproveAction(coroutineScope, isOperating, paymentRepo, payment, configRepo, context, currentUser) },
                        modifier = Modifier.weight(1f).height(44.dp),
                        enabled = !isOperating.value,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ExecuteGreen),
                        content = { Text("Approve") }
                    )
                    // Reject
                    OutlinedButton(
                        onClick = { handleRejectAction(payment, paymentToReject, rejectionReason) },
                        modifier = Modifier.weight(1f).height(44.dp),
                        enabled = !isOperating.value,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = StatusRejected),
                        border = BorderStroke(1.dp, StatusRejected),
                        content = { Text("Reject") }
                    )
                }
            }
        }
    }
}

/** Approves the payment through the repository, logs it and reports the outcome. */
internal fun handleApproveAction(coroutineScope: CoroutineScope, isOperating: MutableState<Boolean>, paymentRepo: PaymentRepository, payment: PaymentDto, configRepo: ConfigRepository, context: Context, currentUser: State<UserDto?>) {
    // The flag is set before the coroutine is launched, so both buttons are disabled on the next
    // recomposition even before the repository call starts. This keeps a second tap from starting
    // another approval. Any card given the same state is disabled too.
    isOperating.value = true
    coroutineScope.launch {
        // With no signed-in user, the literal "admin" is used both for the approval and for the
        // log entry.
        val adminUid = currentUser.value?.userId ?: "admin"
        val res = paymentRepo.approvePayment(payment.id, payment.userId, adminUid)
        // The log call runs only after a successful approval, and its own result is ignored.
        if (res.isSuccess) configRepo.logAdminAction(adminUid, "APPROVE_PAYMENT", payment.id, "Approved ${payment.amount} for ${payment.userName}")
        // The else branch binds as (message ?: fallback). A failure with a null exception message
        // therefore shows "Failed to approve payment", while a success always shows "Payment
        // approved".
        Toast.makeText(context, if (res.isSuccess) "Payment approved" else res.exceptionOrNull()?.message ?: "Failed to approve payment", Toast.LENGTH_SHORT).show()
        // The buttons are re-enabled only after the toast, so the card stays locked for the whole
        // repository round trip.
        isOperating.value = false
    }
}

/** Opens the reject dialog for this payment with an empty reason. */
internal fun handleRejectAction(payment: PaymentDto, paymentToReject: MutableState<PaymentDto?>, rejectionReason: MutableState<String>) {
    // The reason is cleared before the payment is set, so anything watching paymentToReject never
    // sees a reason typed for an earlier payment.
    rejectionReason.value = ""
    paymentToReject.value = payment
}

@Composable
internal fun AdminPaymentStatusText(payment: PaymentDto) {
    // Kotlin's uppercase() is locale-independent, so "pending" always becomes "PENDING" whatever
    // the device language.
    Text(
        text = payment.status.uppercase(),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = TextPrimary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
