/*
 * Shows zikir images in a grid and opens one in a full-screen dialog, where it can be downloaded
 * or printed. Images stream from ZikirRepository, and inactive ones are filtered out inside the
 * flow. The open state holds the chosen image; setting it back to null closes the dialog. Download
 * goes through the system DownloadManager, and printing goes through an off-screen WebView handed
 * to PrintManager, both using the composable's context.
 */
package com.example.presentation.zikir

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.example.data.models.ZikirImageDto
import com.example.data.repositories.ZikirRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.flow.map

/** The active zikir images in the admin's order; one opens full screen to download or print. */
@Composable
fun ZikirScreen(sessionVM: AuthSessionViewModel, onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // The filter runs inside map, so every emitted list is already narrowed to active images and
    // keeps the repository's order.
    val images by remember { ZikirRepository().observeZikirImages().map { l -> l.filter { it.active } } }
        .collectAsState(initial = emptyList())
    // Null means no dialog; a grid tap sets it, and the close button or a dismiss request clears
    // it.
    var open by remember { mutableStateOf<ZikirImageDto?>(null) }
    Scaffold(
        topBar = { AppTopBar("জিকির", true, onNavigateBack) },
        containerColor = navyBackground
    ) { pad ->
        if (images.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                Text("এখনো কোনো জিকির নেই", color = textSecondary)
            }
        } else {
            // Adaptive(150.dp) fits as many columns of at least 150dp as the width allows. On a
            // 360dp screen, 328dp remain after the 16dp content padding, and (328 + 12) / (150 +
            // 12) gives 2 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),
                modifier = Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(images) { img ->
                    Column(Modifier.clickable { open = img }) {
                        // Thumbnails are cropped to a 3:4 frame with rounded corners, so every
                        // cell in a row has the same height whatever the image size.
                        AsyncImage(
                            model = img.imageUrl, contentDescription = img.caption.ifBlank { "জিকির" },
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth().aspectRatio(3f / 4f).clip(RoundedCornerShape(12.dp))
                        )
                        // Captions are optional and cut to two lines in the grid.
                        if (img.caption.isNotBlank()) Text(img.caption, color = textPrimary, maxLines = 2)
                    }
                }
            }
        }
    }
    // usePlatformDefaultWidth = false lets the dialog fill the whole screen instead of the
    // platform's dialog width.
    open?.let { img ->
        Dialog(onDismissRequest = { open = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Column(Modifier.fillMaxSize().background(Color.Black).padding(12.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    IconButton(onClick = { open = null }, content = closeIcon)
                }
                // Fit shows the whole image, and weight(1f) gives it only the height left after
                // the close row, caption and buttons, so these stay on screen.
                AsyncImage(
                    model = img.imageUrl, contentDescription = img.caption.ifBlank { "জিকির" },
                    contentScale = ContentScale.Fit, modifier = Modifier.weight(1f).fillMaxWidth()
                )
                if (img.caption.isNotBlank()) Text(img.caption, color = Color.White)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)) {
                    val colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
                    Button(onClick = { downloadZikir(context, img) }, colors = colors, content = downloadButtonContent)
                    Button(onClick = { printZikir(context, img) }, colors = colors, content = printButtonContent)
                }
            }
        }
    }
}

/** Hands the image to the system download manager, saved under Downloads. */
private fun downloadZikir(context: Context, img: ZikirImageDto) {
    // runCatching covers the service lookup, building the request and enqueueing it; any exception
    // becomes a toast with its message or the fallback text.
    runCatching {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The file is always named zikir_<id>.jpg in the public Downloads folder, whatever the
        // image format, and a notification shows when the download completes.
        dm.enqueue(
            DownloadManager.Request(Uri.parse(img.imageUrl))
                .setTitle(img.caption.ifBlank { "জিকির" })
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "zikir_${img.zikirId}.jpg")
        )
    }.onSuccess { Toast.makeText(context, "ডাউনলোড শুরু হয়েছে", Toast.LENGTH_SHORT).show() }
        .onFailure { Toast.makeText(context, it.message ?: "ডাউনলোড ব্যর্থ", Toast.LENGTH_SHORT).show() }
}

/** Lays the image out on a page in a WebView and sends that page to the system print dialog. */
private fun printZikir(context: Context, img: ZikirImageDto) {
    // The WebView is never attached to the screen; it only renders the page that gets printed.
    val web = WebView(context)
    web.webViewClient = object : WebViewClient() {
        // Printing starts only after the page has loaded, using the zikir id as both the print job
        // name and the document name.
        override fun onPageFinished(view: WebView, url: String?) {
            val pm = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            pm.print("zikir_${img.zikirId}", view.createPrintDocumentAdapter("zikir_${img.zikirId}"), null)
        }
    }
    // A bare page with no margin and the image at full width, so it fills the printable width of
    // the page.
    val html = "<html><body style=\"margin:0\"><img src=\"${img.imageUrl}\" style=\"width:100%\"/></body></html>"
    web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
}
