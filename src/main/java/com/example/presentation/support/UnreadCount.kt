package com.example.presentation.support

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.example.data.models.UserDto
import com.example.data.repositories.ContentRepository

/**
 * Number of notifications addressed to [user] (or to everyone, a blank target) that are not
 * marked read on this device. Zero without a user.
 */
@Composable
fun rememberUnreadCount(user: UserDto?): Int {
    val context = LocalContext.current
    val repo = remember { ContentRepository() }
    val notifications by remember(user?.userId) { repo.observeNotifications() }
        .collectAsState(initial = emptyList())
    val uid = user?.userId ?: return 0
    val read = repo.readIds(context)
    return notifications.count {
        (it.targetUserId.isBlank() || it.targetUserId == uid) && it.notificationId !in read
    }
}
