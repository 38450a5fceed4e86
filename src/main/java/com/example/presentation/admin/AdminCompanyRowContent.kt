/*
 * Draws one company as a row inside a card's column, with the bold name at the start and a delete
 * button at the end. Pressing the button launches a coroutine on the supplied scope. That
 * coroutine deletes the company by id through the repository and then shows a toast with its name.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.models.CompanyDto
import com.example.data.repositories.SensivityRepository
import com.example.ui.theme.textPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminCompanyRowContent(
    private val company: CompanyDto,
    private val coroutineScope: CoroutineScope,
    private val sensivityRepo: SensivityRepository,
    private val context: Context
) {

    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        with(cardScope) {
            // Filling the width with SpaceBetween pushes the name and button to opposite ends,
            // with 16 dp of padding around the row.
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = company.name, color = textPrimary, fontWeight = FontWeight.Bold)
                // The delete result is not checked; the toast is shown once the call returns.
                val onDelete: () -> Unit = remember(coroutineScope, sensivityRepo, company, context) {
                    {
                        // The handler is remembered against scope, repository, company and
                        // context, so it is rebuilt only when one of them changes; each tap starts
                        // its own launch, so repeated taps send repeated deletes for the same id.
                        coroutineScope.launch {
                            sensivityRepo.deleteCompany(company.companyId)
                            // If deleteCompany throws, this toast is never shown.
                            Toast.makeText(
                                context,
                                "${company.name} deleted",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                IconButton(onClick = onDelete, content = adminDeleteIcon)
            }
        }
    }
}
