package com.example.presentation.admin

import com.example.data.models.NoticeItemDto
import com.example.data.repositories.ConfigRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for notice toggle
 */
internal class NoticeToggleHandler(
    private val scope: CoroutineScope,
    private val configRepo: ConfigRepository,
    private val notice: NoticeItemDto
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) { 
        scope.launch { 
            // The captured notice stays unchanged; each toggle saves a copy with only active
            // replaced.
            val dto = notice.copy(active = checked) 
            configRepo.addOrUpdateOfficialNotice(dto) 
        }
    }
}
