/*
 * Shows a modal alert saying the named feature needs a plan, with a button to view plans and one
 * to close; the dialog is on screen only while the caller composes it.
 */
package com.example.presentation.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.example.ui.theme.goldAccent

/** Tells the user that [featureName] needs a plan, offering the plans or closing. */
@Composable
fun PremiumFeatureDialog(
    featureName: String,
    onUpgradeClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // View Plans only calls onUpgradeClick, so the caller decides whether to hide the dialog then;
    // back, an outside tap and Close all call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.WorkspacePremium, contentDescription = null, tint = goldAccent) },
        title = { Text("Premium Feature") },
        text = { Text("$featureName একটি Premium ফিচার। ব্যবহার করতে একটি Plan নিন।") },
        confirmButton = { Button(onClick = onUpgradeClick) { Text("View Plans") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Close") } }
    )
}
