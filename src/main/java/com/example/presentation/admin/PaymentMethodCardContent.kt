/*
 * Shows one payment method inside a card and passes editing to state the caller owns. The name and
 * number sit on one row with an edit button. Pressing the button stores this method in
 * editingMethod and sets showDialog to true, so whoever holds those states can open an editor.
 * Instructions appear below only when they have visible text.
 */
package com.example.presentation.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.PaymentMethodDto
import com.example.ui.theme.AccentCyanGlow
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

@Composable
fun ColumnScope.PaymentMethodCardContent(
    method: PaymentMethodDto,
    editingMethod: MutableState<PaymentMethodDto?>,
    showDialog: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        // SpaceBetween pushes the name and number column to the start and the edit button to the
        // end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(method.name, color = TextPrimary, fontWeight = FontWeight.Bold)
                Text(method.number, color = AccentCyanGlow, fontWeight = FontWeight.SemiBold)
            }
            // Nothing here resets editingMethod or showDialog, so clearing them after an edit is
            // left to the caller.
            IconButton(onClick = {
                editingMethod.value = method
                showDialog.value = true
            }) {
                Icon(Icons.Default.Edit, contentDescription = "Edit")
            }
        }
        // isNotBlank also rejects whitespace, so instructions of "   " show neither the spacer nor
        // the text.
        if (method.instructions.isNotBlank()) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(method.instructions, color = TextSecondary, fontSize = 12.sp)
        }
    }
}
