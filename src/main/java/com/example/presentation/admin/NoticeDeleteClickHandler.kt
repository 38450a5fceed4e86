/*
 * Deletes the captured notice by its id when invoked as a click callback, then shows a short
 * toast.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import com.example.data.models.NoticeItemDto
import com.example.data.repositories.ConfigRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for notice delete click
 */
internal class NoticeDeleteClickHandler(
    private val scope: CoroutineScope,
    private val configRepo: ConfigRepository,
    private val notice: NoticeItemDto,
    private val context: Context
) : () -> Unit {
    override fun invoke() { 
        scope.launch { 
            configRepo.deleteOfficialNotice(notice.noticeId)
            // Runs only after deleteOfficialNotice returns in the same coroutine, so a thrown
            // error skips the toast.
            Toast.makeText(context, "Notice deleted", Toast.LENGTH_SHORT).show()
        }
    }
}
