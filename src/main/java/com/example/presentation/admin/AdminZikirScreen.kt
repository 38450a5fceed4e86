/*
 * Shows the zikir images from the repository's observed stream in an adaptive grid, and lets an
 * admin add, edit, delete and reorder them. Two nullable state holders drive the dialogs: setting
 * one to an image opens the matching dialog, and setting it back to null closes it. Each grid item
 * gets those holders, the collected list state, the coroutine scope and the repository, so its
 * actions write into the same state the dialogs read. Writes run as coroutines in the screen's
 * scope and report failures with a Toast, while the grid changes only when the observed stream
 * emits.
 */
package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.models.ZikirImageDto
import com.example.data.repositories.ZikirRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.GalleryImagePicker
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusDanger
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AdminZikirScreen(sessionViewModel: AuthSessionViewModel, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both the repository and its flow are remembered, so recompositions reuse one instance and
    // collectAsState keeps the same subscription instead of restarting it.
    val repo = remember { ZikirRepository() }
    // The list starts empty, so the empty-state message shows until the first emission. The State
    // object itself is kept because item rows and moveZikirImage read the latest list from it.
    val imagesState = remember { repo.observeZikirImages() }.collectAsState(initial = emptyList())
    val images by imagesState

    // These are kept as MutableState objects so child items can open a dialog by writing to them.
    // A null value means that dialog is closed.
    val editingState = remember { mutableStateOf<ZikirImageDto?>(null) }
    val deletingState = remember { mutableStateOf<ZikirImageDto?>(null) }
    var editing by editingState
    var deleting by deletingState

    Scaffold(
        topBar = {
            AppTopBar("জিকির Images (${images.size})", true, onNavigateBack)
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { editing = ZikirImageDto() },
                containerColor = gamingBluePrimary,
                contentColor = Color.White,
                icon = { Icon(Icons.Default.Add, null) },
                text = { Text("নতুন ছবি") }
            )
        },
        containerColor = navyBackground
    ) { pad ->
        if (images.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                Text("এখনো কোনো জিকির নেই। নিচের বাটনে চাপুন।", color = textSecondary)
            }
        } else {
            // Adaptive(160.dp) fits as many columns of at least 160dp as the width allows. For
            // example, a 392dp screen minus 32dp of side padding leaves 360dp, which fits two
            // columns (2×160+12) but not three (504). The 90dp bottom padding keeps the last row
            // clear of the floating button.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                modifier = Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 90.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(images) { img ->
                    Card(colors = CardDefaults.cardColors(containerColor = navySurface)) {
                        AdminZikirImageItem(img, imagesState, scope, repo, editingState, deletingState)
                    }
                }
            }
        }
    }

    // The draft fields are keyed on zikirId. Opening a different image resets them, while
    // recompositions of the same image keep what was typed.
    editing?.let { current ->
        var imageUrl by remember(current.zikirId) { mutableStateOf(current.imageUrl) }
        var caption by remember(current.zikirId) { mutableStateOf(current.caption) }
        var active by remember(current.zikirId) { mutableStateOf(current.active) }
        var saving by remember(current.zikirId) { mutableStateOf(false) }
        // A blank id chooses between add and update, and also picks the title and button text.
        val isNew = current.zikirId.isBlank()

        // While a save is running, tapping outside or pressing back is ignored and Cancel is
        // disabled, so the dialog stays open until the result returns.
        AlertDialog(
            onDismissRequest = { if (!saving) editing = null },
            title = {
                Text(if (isNew) "নতুন জিকির ছবি" else "জিকির ছবি পরিবর্তন / আপডেট", color = textPrimary)
            },
            text = {
                Column(
                    Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        "গ্যালারি থেকে ছবি আপলোড করুন${if (!isNew) " (নতুন ছবি দিলে পুরনোটা বদলে যাবে)" else ""}",
                        color = textSecondary, fontSize = 12.sp
                    )
                    // The picker and the URL field share imageUrl, so whichever one changes last
                    // sets the saved URL.
                    GalleryImagePicker(imageUrl, { url -> imageUrl = url })
                    // Every edit is trimmed, so leading or trailing spaces never reach the saved
                    // value.
                    OutlinedTextField(
                        value = imageUrl,
                        onValueChange = { imageUrl = it.trim() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("অথবা ইমেজ URL") },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = caption, onValueChange = { caption = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("ক্যাপশন (ঐচ্ছিক)") }
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("ইউজারদের দেখাবে", modifier = Modifier.weight(1f), color = textPrimary)
                        Switch(active, { active = it })
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (imageUrl.isBlank()) {
                            // A blank URL stops here, before saving is set or any repository call
                            // runs.
                            Toast.makeText(context, "আগে একটা ছবি আপলোড করুন", Toast.LENGTH_SHORT).show(); return@Button
                        }
                        saving = true
                        scope.launch {
                            // A new image gets a fresh DTO holding only the three edited fields.
                            // An update copies current, so its id, sortOrder and any other fields
                            // are kept.
                            val result = if (isNew) repo.addZikirImage(ZikirImageDto(imageUrl = imageUrl, caption = caption, active = active))
                            else repo.updateZikirImage(
                                current.copy(imageUrl = imageUrl, caption = caption, active = active)
                            )
                            // Cleared on both outcomes, so after a failure the form stays open
                            // with its buttons enabled again.
                            saving = false
                            result.onSuccess { editing = null }.onFailure {
                                // Falls back to a generic text when the exception carries no
                                // message.
                                Toast.makeText(context, it.message ?: "ব্যর্থ", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    enabled = !saving,
                    colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
                ) { Text(if (isNew) "Save" else "Update", color = Color.White) }
            },
            dismissButton = {
                TextButton(onClick = { editing = null }, enabled = !saving) { Text("Cancel") }
            },
            containerColor = navySurface
        )
    }

    // The image is captured when the dialog opens, and only its zikirId is passed to the delete
    // call.
    deleting?.let { img ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text("ডিলিট করবেন?") },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The dialog closes only after the delete call returns; a failure is told.
                        repo.deleteZikirImage(img.zikirId).onFailure {
                            Toast.makeText(context, it.message ?: "ব্যর্থ", Toast.LENGTH_SHORT).show()
                        }
                        // Reset on success and failure alike, so the dialog always closes once the
                        // call returns.
                        deleting = null
                    }
                }) { Text("ডিলিট", color = statusDanger) }
            },
            dismissButton = { TextButton({ deleting = null }) { Text("Cancel") } }
        )
    }
}

// Swaps the image with its neighbour and renumbers every sortOrder that changed
internal fun moveZikirImage(
    coroutineScope: CoroutineScope,
    imagesState: State<List<ZikirImageDto>>,
    zikirRepo: ZikirRepository,
    image: ZikirImageDto,
    moveUp: Boolean
) {
    // The list is read at the moment of the click, from the same state the grid renders.
    val images = imagesState.value
    // Matched by id rather than by equality, so a copy with edited fields still finds its
    // position.
    val idx = images.indexOfFirst { it.zikirId == image.zikirId }
    val target = if (moveUp) idx - 1 else idx + 1
    // Unknown ids and moves past either end are ignored. For example, moving the first item up
    // gives a target of -1 and returns.
    if (idx < 0 || target < 0 || target >= images.size) return
    // Removing and then inserting at target swaps two neighbours. For ids [A,B,C], moving C up
    // gives idx 2 and target 1, which yields [A,C,B].
    val list = images.toMutableList().apply { val item = removeAt(idx); add(target, item) }
    coroutineScope.launch {
        // Positions are 1-based, and only items whose sortOrder differs are written. For [A,C,B]
        // with old orders 1,3,2, only C (set to 2) and B (set to 3) are updated, one after another
        // in a single coroutine.
        list.forEachIndexed { i, dto ->
            if (dto.sortOrder != i + 1) zikirRepo.updateZikirImage(dto.copy(sortOrder = i + 1))
        }
    }
}
