/*
 * Builds a notice from the edit state, saves it through the repository, then closes the dialog and
 * shows a confirmation toast.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.models.NoticeItemDto
import com.example.data.repositories.ConfigRepository

internal suspend fun saveNotice(configRepo: ConfigRepository, context: Context, editingNotice: MutableState<NoticeItemDto?>, text: MutableState<String>, notices: State<List<NoticeItemDto>>, isOperating: MutableState<Boolean>, showEditDialog: MutableState<Boolean>) {
    // A null editingNotice marks a new notice with an empty id, active set to true and sortOrder
    // equal to the list size, so 3 existing notices give 3; the text is trimmed.
    val notice = NoticeItemDto(noticeId = editingNotice.value?.noticeId ?: "", text = text.value.trim(), active = editingNotice.value?.active ?: true, sortOrder = editingNotice.value?.sortOrder ?: notices.value.size)
    configRepo.addOrUpdateOfficialNotice(notice)
    // These resets and the toast run only after the repository call returns; if that call throws,
    // both flags keep their values.
    isOperating.value = false
    showEditDialog.value = false
    Toast.makeText(context, "Notice saved!", Toast.LENGTH_SHORT).show()
}
