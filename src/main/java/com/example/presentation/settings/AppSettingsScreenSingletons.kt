/*
 * Holds fixed composable lambdas for the settings screen: the label of an Allow button, and an
 * about block with the app name, the version and a muted notice in Bengali.
 */
package com.example.presentation.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** Top-level cached composable lambdas for AppSettingsScreen specifically. */
internal object AppSettingsScreenSingletons {
    /**
     * The RowScope receiver lets this lambda fill a row-based content slot, such as a button's.
     */
    val allowButtonContent: @Composable RowScope.() -> Unit = {
        Text("Allow")
    }
    /**
     * The lines stack in a column, and their size steps down from the default to 13 sp and then to
     * 11 sp.
     */
    val aboutSectionContent: @Composable ColumnScope.() -> Unit = {
        Text("Kestrel Sensitivity", color = textPrimary, fontWeight = FontWeight.Bold)
        Text("Version 3.0 (3)", color = textSecondary, fontSize = 13.sp)
        Text(
            "এই অ্যাপ শুধু বৈধ ডিভাইস অপটিমাইজেশন ও সেন্সিটিভিটি সাজেশন দেয়। কোনো চিট/গেম মডিফিকেশন নেই।",
            color = textMuted,
            fontSize = 11.sp,
        )
    }
}
