/*
 * Prepares an edit dialog for one notice when invoked, writing into three Compose states shared
 * with the caller.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState
import com.example.data.models.NoticeItemDto

/**
 * Handler for notice edit click
 */
internal class NoticeEditClickHandler(
    private val notice: NoticeItemDto,
    private val editingNoticeState: MutableState<NoticeItemDto?>,
    private val textState: MutableState<String>,
    private val showEditDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingNoticeState.value = notice
        // Seeds the dialog text from the notice; edits to textState leave the captured notice
        // unchanged.
        textState.value = notice.text
        showEditDialogState.value = true
    }
}
