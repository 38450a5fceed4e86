package com.example.presentation.zikir

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * White close icon
 */
internal val closeIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close, 
        "Close", 
        tint = Color.White
    )
}

/**
 * Content of the download button
 */
internal val downloadButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Download, null, Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Download")
}

/**
 * Content of the print button
 */
internal val printButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Print, null, Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Print")
}
