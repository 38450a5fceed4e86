/*
 * Wraps Material 3's TopAppBar with the app's blue container and white content. It adds an
 * optional back arrow and caller-supplied actions, and cuts the title to one line with an
 * ellipsis.
 */
package com.example.presentation.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.example.ui.theme.gamingBluePrimary

/**
 * The app's top bar. The screens name the back flag and its action in several ways
 * (showBack/onBack, showBackButton/onBackClick, canNavigateBack/navigateBack); each later pair
 * defaults to the earlier one, so any of them works.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    showBack: Boolean = false,
    onBack: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    showBackButton: Boolean = showBack,
    onBackClick: () -> Unit = onBack,
    canNavigateBack: Boolean = showBackButton,
    navigateBack: () -> Unit = onBackClick,
) {
    TopAppBar(
        title = {
            Text(title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        navigationIcon = {
            if (canNavigateBack) {
                // Only the last pair is read. For example, AppTopBar("X", true, back) sets
                // showBack, which flows down to canNavigateBack, and back becomes navigateBack. A
                // caller that sets showBackButton = true without onBackClick gets a button that
                // falls through to onBack, whose default does nothing.
                IconButton(onClick = navigateBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = gamingBluePrimary,
            titleContentColor = Color.White,
            navigationIconContentColor = Color.White,
            actionIconContentColor = Color.White
        )
    )
}
