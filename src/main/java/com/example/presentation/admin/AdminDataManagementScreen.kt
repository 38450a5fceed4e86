/*
 * Builds an admin screen offering three whole-app data operations: export to a JSON document the
 * user creates, import from a document the user picks, and a clear-all that is given the signed-in
 * admin's userId. File pickers report back through two ActivityResult launchers, which flag the
 * screen busy and launch helper functions in the composition's coroutine scope with the chosen
 * Uri. Those helpers receive the same isBusyState object the screen reads, so the UI and the
 * background work share one busy flag. Clear-all runs only after a warning dialog, then an exactly
 * typed confirmation phrase, then a check that the admin userId is not blank.
 */
package com.example.presentation.admin

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.repositories.DataManagementRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.gamingBlueDark
import com.example.ui.theme.gamingBlueSurface
import com.example.ui.theme.executeGreen
import com.example.ui.theme.statusRejected
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.navyBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The confirm button compares typed text to this with plain equality, so case, spacing and
 * trailing blanks all matter: "delete all" or "DELETE ALL " keep the button disabled.
 */
private const val CONFIRM_PHRASE = "DELETE ALL"

/**
 * অ্যাডমিন "Data Management" স্ক্রিন।
 *
 * তিনটি অপশন: Export, Import, Clear All.
 * কাজ চলার সময় UI-তে একটি লোডিং প্যানেল দেখায়।
 */
@Composable
fun AdminDataManagementScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    // The context is captured here because the launcher callbacks and button handlers run outside
    // composition, where LocalContext cannot be read, and the helpers and the Toast need it.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps a single repository instance across recompositions, so every operation
    // started from this screen uses the same object.
    val repo = remember { DataManagementRepository() }
    // Recomposes when the session user changes; the user may be null, which the dialog text and
    // the clear-all handler both allow for.
    val user by sessionViewModel.currentUser.collectAsState()

    // Kept as a raw MutableState rather than only a delegate so the object itself can be passed to
    // the helper functions, which can then change the flag this screen reads.
    val isBusyState = remember { mutableStateOf(false) }
    // Delegates to the same state as isBusyState, so writes here and writes made through
    // isBusyState by the helpers are seen by both.
    var isBusy by isBusyState
    var busyLabel by remember { mutableStateOf("") }
    var showClearWarning by remember { mutableStateOf(false) }
    var showClearConfirm by remember { mutableStateOf(false) }
    var confirmText by remember { mutableStateOf("") }

    // ── ActivityResult launchers ──────────────────────────────
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The flag is set before the coroutine starts, so the next recomposition disables all
        // three buttons and a second operation cannot be started.
        isBusy = true
        busyLabel = "Exporting..."
        scope.launch {
            // The result is shown as a toast. The busy panel disappears when this call returns.
            exportAllDataToFile(repo, context, uri, isBusyState)
        }
    }
    // OpenDocument grants read access to one picked document; a null Uri means the picker was
    // cancelled and nothing changes.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        isBusy = true
        busyLabel = "Importing..."
        scope.launch {
            importAllDataFromFile(context, repo, uri, isBusyState)
        }
    }

    Scaffold(
        topBar = {
            AppTopBar(
                title = "Data Management",
                showBackButton = true,
                onBack = onNavigateBack
            )
        },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Shown above the option cards while any operation runs; busyLabel names the running
            // operation and is set alongside isBusy by each entry point.
            if (isBusy) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = gamingBlueSurface),
                ) {
                    Row(
                        modifier = Modifier.padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // An indeterminate spinner, because the helpers report no progress back to
                        // the screen.
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = gamingBluePrimary)
                        Spacer(Modifier.width(12.dp))
                        Text(busyLabel, color = gamingBlueDark, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // ───────── Card 1: Export ─────────
            DataOptionCard(
                icon = Icons.Default.FileUpload,
                iconTint = gamingBluePrimary,
                title = "Export Data",
                description = "পুরো অ্যাপের সব ডাটা একটি JSON ফাইলে Export করুন — যেকোনো জায়গায় (ফোন স্টোরেজ, Google Drive ইত্যাদি) সেভ করতে পারবেন।",
                buttonText = "Export করুন",
                buttonColor = gamingBluePrimary,
                enabled = !isBusy,
                onClick = {
                    val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                    exportLauncher.launch("appdata_backup_$ts.json")
                }
            )

            // ───────── Card 2: Import ─────────
            DataOptionCard(
                icon = Icons.Default.FileDownload,
                iconTint = executeGreen,
                title = "Import Data",
                description = "আগে Export করা একটি JSON Backup ফাইল বেছে নিন — এটি সরাসরি Firebase Database-এ Import হয়ে যাবে।",
                buttonText = "Import করুন",
                buttonColor = executeGreen,
                enabled = !isBusy,
                onClick = {
                    importLauncher.launch(arrayOf("application/json", "text/plain", "*/*"))
                }
            )

            // ───────── Card 3: Clear All Data ─────────
            DataOptionCard(
                icon = Icons.Default.DeleteForever,
                iconTint = statusRejected,
                title = "Clear All Data",
                description = "সতর্ক থাকুন! এটি চাপলে আপনার Admin Account বাদে অ্যাপের বাকি সব ডাটা (Users, Payments, Products, Videos, সব) স্থায়ীভাবে মুছে যাবে। এটি ফেরানো যাবে না।",
                buttonText = "Clear All Data",
                buttonColor = statusRejected,
                enabled = !isBusy,
                onClick = { showClearWarning = true }
            )
        }
    }

    // ── Clear-All: ১ম সতর্কতা ─────────────────────────────────
    if (showClearWarning) {
        // First of two clear-all steps; accepting it blanks confirmText so the second dialog never
        // opens with text typed during an earlier attempt.
        AlertDialog(
            onDismissRequest = { showClearWarning = false },
            confirmButton = {
                Button(
                    onClick = {
                        showClearWarning = false
                        confirmText = ""
                        showClearConfirm = true
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = statusRejected)
                ) { Text("হ্যাঁ, বুঝেছি") }
            },
            dismissButton = {
                TextButton(onClick = { showClearWarning = false }) { Text("বাতিল") }
            },
            title = { Text("⚠ সতর্কতা", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // Advice only: nothing here checks that an export was done before clearing.
                    Text(
                        "এই কাজটি স্থায়ী এবং ফেরানো সম্ভব নয়। Export না করে থাকলে আগে Export করে নেওয়ার পরামর্শ দেওয়া হচ্ছে।",
                        color = textSecondary
                    )
                    Spacer(Modifier.height(8.dp))
                    // Shows the email, or the name if the email is blank; with no user at all the
                    // parentheses are empty.
                    Text(
                        "শুধু আপনার এই Admin Account (${(user?.email ?: "").ifBlank { user?.name ?: "" }}) টিকে থাকবে। বাকি সব Users, Payments, Products, Zikir Images, Videos, Notices — সব মুছে যাবে।",
                        color = textSecondary,
                        fontSize = 12.sp
                    )
                }
            },
            containerColor = navySurface
        )
    }

    // ── Clear-All: ২য় নিশ্চিতকরণ (টাইপ করা কনফার্মেশন) ─────────────
    if (showClearConfirm) {
        // Dismissing by tapping outside or pressing back is ignored while busy, matching the
        // disabled cancel button.
        AlertDialog(
            onDismissRequest = { if (!isBusy) showClearConfirm = false },
            confirmButton = {
                Button(
                    onClick = {
                        val adminId = user?.userId
                        if (adminId.isNullOrBlank()) {
                            // Without an admin id the handler stops here and never sets isBusy, so
                            // no helper runs and the screen stays usable.
                            Toast.makeText(context, "Admin session not found", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        isBusy = true
                        busyLabel = "Clearing all data..."
                        showClearConfirm = false
                        scope.launch {
                            // The dialog is already closed and isBusy already set when this
                            // starts, so the busy panel is shown while the clear runs.
                            clearAllDataAndReport(repo, adminId, context, isBusyState)
                        }
                    },
                    enabled = confirmText == CONFIRM_PHRASE && !isBusy,
                    colors = ButtonDefaults.buttonColors(containerColor = statusRejected)
                ) { Text("মুছে ফেলুন") }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm = false }, enabled = !isBusy) { Text("বাতিল") }
            },
            title = { Text("Clear All Data", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // Names the exact phrase in the prompt so the user knows what the equality
                    // check expects.
                    Text(
                        "নিচে ঠিক এই লেখাটি টাইপ করুন: \"$CONFIRM_PHRASE\"",
                        color = textPrimary,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(10.dp))
                    // Each keystroke updates confirmText, which recomposes the dialog and
                    // re-evaluates whether the delete button is enabled.
                    OutlinedTextField(
                        value = confirmText,
                        onValueChange = { confirmText = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        placeholder = { Text(CONFIRM_PHRASE, fontSize = 11.sp) }
                    )
                }
            },
            containerColor = navySurface
        )
    }
}

/**
 * Stateless layout for one option: an icon and title row, a description, then a full-width button
 * that calls onClick only while enabled is true.
 */
@Composable
private fun DataOptionCard(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    description: String,
    buttonText: String,
    buttonColor: Color,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface),
        border = BorderStroke(1.dp, navyBorder)
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // contentDescription is null, so accessibility services skip the icon and read
                // only the title.
                Icon(icon, contentDescription = null, modifier = Modifier.size(26.dp), tint = iconTint)
                Spacer(Modifier.width(10.dp))
                Text(title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(8.dp))
            Text(description, color = textSecondary, fontSize = 12.5.sp, lineHeight = 18.sp)
            Spacer(Modifier.height(14.dp))
            // The button fills the card width, so all three option buttons line up at the same
            // width.
            Button(
                onClick = onClick,
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = buttonColor)
            ) { Text(buttonText, color = Color.White, fontWeight = FontWeight.Bold) }
        }
    }
}
