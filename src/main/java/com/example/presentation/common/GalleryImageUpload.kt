/*
 * Uploads a gallery image Uri through ImgBbUploader and clears the uploading flag whatever the
 * outcome. It then passes the returned string to onUploaded, or stores the error message, using
 * "Upload failed" when the exception has none.
 */
package com.example.presentation.common

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.data.network.ImgBbUploader

internal suspend fun uploadGalleryImage(
    context: Context,
    uri: Uri,
    isUploading: MutableState<Boolean>,
    onUploaded: (String) -> Unit,
    uploadError: MutableState<String>,
) {
    val result = ImgBbUploader.upload(context, uri)
    isUploading.value = false
    result.onSuccess(onUploaded)
    result.onFailure { uploadError.value = it.message ?: "Upload failed" }
}
