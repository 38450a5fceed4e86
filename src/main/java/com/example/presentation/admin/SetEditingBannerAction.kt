/*
 * Writes its banner into the shared editing state when called as a no-argument callback.
 */
package com.example.presentation.admin

import androidx.compose.runtime.MutableState
import com.example.data.models.BannerDto

class SetEditingBannerAction(
    private val dto: BannerDto,
    private val editing: MutableState<BannerDto?>
) : Function0<Unit> {

    override fun invoke() {
        editing.value = dto
    }
}
