/*
 * Combines a preview, a gallery picker and an upload step. The system content picker returns a
 * URI. uploadGalleryImage uploads it in a coroutine, together with the busy and error state
 * holders and a callback that forwards the result to the caller. Meanwhile the button is disabled
 * and relabelled.
 */
package com.example.presentation.common

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.ui.theme.errorRed
import kotlinx.coroutines.launch

/**
 * Shows the image at url and lets the admin pick another from the gallery; the picked image is
 * uploaded and its hosted URL handed to onUrlChange.
 */
@Composable
fun GalleryImagePicker(url: String, onUrlChange: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // rememberUpdatedState lets the launcher callback, registered once, always call the newest
    // onUrlChange passed in.
    val onUploaded by rememberUpdatedState(onUrlChange)
    // Kept as MutableState holders rather than delegated values, so the holders themselves can be
    // passed to uploadGalleryImage.
    val isUploading = remember { mutableStateOf(false) }
    val uploadError = remember { mutableStateOf("") }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        // A cancelled pick returns null and leaves the current URL as it is.
        if (uri != null) {
            // Set before the coroutine starts, so the button disables at once and any earlier
            // error disappears.
            isUploading.value = true
            uploadError.value = ""
            // The scope belongs to this composable, so leaving the screen cancels an unfinished
            // upload.
            scope.launch { uploadGalleryImage(context, uri, isUploading, { onUploaded(it) }, uploadError) }
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (url.isNotBlank()) {
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(120.dp),
                contentScale = ContentScale.Crop
            )
        }
        OutlinedButton(onClick = { launcher.launch("image/*") }, enabled = !isUploading.value) {
            Text(if (isUploading.value) "Uploading..." else "Pick from Gallery")
        }
        if (uploadError.value.isNotBlank()) {
            Text(uploadError.value, color = errorRed, fontSize = 12.sp)
        }
    }
}
