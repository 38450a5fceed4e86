/*
 * Holds two store building blocks. The first is a package card that shows name, price,
 * description, duration and features and reports a tap. The second is a radio row for choosing a
 * payment method that also offers copying its number. Both leave the action to their callbacks, so
 * selection state and copying stay with the caller.
 */
package com.example.presentation.topup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.PaymentMethodDto
import com.example.data.models.TopUpPackageDto
import com.example.ui.theme.accentCyanGlow
import com.example.ui.theme.goldAccentLight
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBorder
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** One package of the store; a tap opens its order form. */
@Composable
internal fun TopUpPackageCard(pkg: TopUpPackageDto, onClick: () -> Unit) {
    // The tap goes through a clickable modifier on the card rather than the card's own onClick.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface),
        border = BorderStroke(1.dp, navyBorder)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(pkg.name, color = textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // The price is printed as stored, followed by the taka sign.
                Text("${pkg.price} ৳", color = goldAccentLight, fontWeight = FontWeight.Black)
            }
            // The description is skipped when blank, but duration always gets a line, even an
            // empty one.
            if (pkg.description.isNotBlank()) Text(pkg.description, color = textSecondary, fontSize = 12.sp)
            Text(pkg.duration, color = accentCyanGlow, fontSize = 11.sp)
            // One check-marked line per feature, in list order; an empty list adds no lines.
            pkg.features.forEach { Text("✓ $it", color = textSecondary, fontSize = 11.sp) }
        }
    }
}

/** A payment method to choose, with its number and a button that copies the number. */
@Composable
internal fun PaymentMethodRadioOption(
    method: PaymentMethodDto,
    isSelected: Boolean,
    onClick: () -> Unit,
    onCopyNumber: () -> Unit
) {
    // The row and the radio button call the same onClick, so a tap anywhere on the row selects the
    // method.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = isSelected, onClick = onClick)
        Column(modifier = Modifier.weight(1f)) {
            Text(method.name, color = textPrimary, fontWeight = FontWeight.SemiBold)
            Text(method.number, color = textSecondary, fontSize = 12.sp)
        }
        // Copying has its own callback, and the content description names the method so screen
        // readers can tell the copy buttons apart.
        IconButton(onClick = onCopyNumber) {
            Icon(Icons.Default.ContentCopy, contentDescription = "Copy ${method.name} number", tint = gamingBluePrimary)
        }
    }
}
