/*
 * Acts as the click handler for one notification: it marks the notification read, then opens its
 * link either externally or as an in-app route.
 */
package com.example.presentation.support

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import com.example.data.models.AppNotificationDto
import com.example.data.repositories.ContentRepository

internal class OpenNotificationAction(private val repo: ContentRepository, private val context: Context, private val notification: AppNotificationDto, private val itemScope: LazyItemScope, private val onOpenRoute: (String) -> Unit, private val readIds: MutableState<Set<String>>) :
    () -> Unit {
    override fun invoke() {
        // Reloading readIds from the repository after markRead keeps the UI's set equal to what
        // the repository stored, rather than a local guess.
        repo.markRead(context, listOf(notification.notificationId)); readIds.value = repo.readIds(context)
        // Links starting with "http" open in an outside app; NEW_TASK lets a non-Activity context
        // start it, and runCatching swallows failures such as no app handling the link. Any other
        // non-blank link goes to onOpenRoute, and a blank link opens nothing.
        if (notification.link.startsWith("http")) runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notification.link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        else if (notification.link.isNotBlank()) onOpenRoute(notification.link)
    }
}
