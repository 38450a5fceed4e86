/*
 * Renders one top-up package as a row of its name, its price with duration, and edit and delete
 * buttons, with the description shown underneath. The class holds the package plus shared
 * MutableState holders for the edit form and dialog. The edit button hands those holders to
 * OpenEditDialogAction, so anything observing the same holders sees what it writes. Deletion goes
 * through DeletePackageAction with the coroutine scope, repository and context.
 */
package com.example.presentation.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.TopUpPackageDto
import com.example.data.repositories.TopUpRepository
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope

/**
 * Every MutableState here is shared with the caller, so all package rows built from the same
 * holders write into one edit form.
 */
class AdminTopUpColumnContent(
    private val dto: TopUpPackageDto,
    private val scope: CoroutineScope,
    private val repository: TopUpRepository,
    private val context: Context,
    private val editingPackage: MutableState<TopUpPackageDto?>,
    private val name: MutableState<String>,
    private val price: MutableState<String>,
    private val duration: MutableState<String>,
    private val description: MutableState<String>,
    private val featuresText: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(), 
                horizontalArrangement = Arrangement.SpaceBetween, 
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the text column all width the buttons leave, so long names wrap
                // instead of pushing the buttons off the row.
                Column(modifier = Modifier.weight(1f)) { 
                    Text(dto.name, color = textPrimary, fontWeight = FontWeight.Bold)
                    // Joins the fields as plain strings, so price "10" and duration "30 days" show
                    // as "10 • 30 days".
                    Text(dto.price + " • " + dto.duration, color = gamingBluePrimary, fontSize = 12.sp)
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Fill the edit form with this package and open the dialog
                    IconButton(onClick = OpenEditDialogAction(dto, editingPackage, name, price, duration, description, featuresText, showEditDialog)) {
                        Icon(Icons.Default.Edit, contentDescription = "Edit")
                    }
                    // Deletes at once with no confirmation step.
                    IconButton(onClick = DeletePackageAction(scope, repository, dto, context)) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            }
            // An empty or whitespace-only description skips both the spacer and the text, so no
            // 6dp gap is left under the row.
            if (dto.description.isNotBlank()) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(dto.description, color = textSecondary, fontSize = 12.sp)
            }
        }
    }
}
