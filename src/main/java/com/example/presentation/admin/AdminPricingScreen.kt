/*
 * Lets an admin view and change a stored sensitivity price. The repository's price flow feeds both
 * the large read-only price and, until the admin types, the text field. Typed input is cut down to
 * digits, parsed when the button is pressed and, if positive, written back through the repository
 * in a coroutine, with a toast reporting the outcome. Three pieces of local state work together:
 * the field text, a saving flag that disables the button during a write, and an edited flag that
 * stops new price emissions from overwriting what the admin is typing.
 */
package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.repositories.ConfigRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.cleanBorderBlue
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.gamingBlueSurface
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navyBorder
import com.example.ui.theme.navySurface
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

@Composable
fun AdminPricingScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps a single repository instance for as long as this screen stays in composition,
    // instead of building a new one on every recomposition.
    val configRepo = remember { ConfigRepository() }
    
    // 350.0 is shown until the flow first emits, and the LaunchedEffect below also copies it into
    // the field at start, so the field may briefly show 350 before the stored value arrives.
    val currentPrice by configRepo.observeSensitivityPrice().collectAsState(initial = 350.0)
    // Starts empty and holds digits only, because onValueChange filters every edit.
    var priceInput by remember { mutableStateOf("") }
    var isSaving by remember { mutableStateOf(false) }
    // Once true, later price emissions no longer replace the field text; only a successful save
    // sets it back to false.
    var hasEdited by remember { mutableStateOf(false) }

    // Mirror the stored price into the input until the user starts editing
    LaunchedEffect(currentPrice) {
        if (!hasEdited) {
            // toInt truncates toward zero, so a stored 349.9 appears as 349 here and in the price
            // display below.
            priceInput = currentPrice.toInt().toString()
        }
    }

    Scaffold(
        topBar = { 
            AppTopBar(
                title = "Sensitivity Price", 
                canNavigateBack = true, 
                navigateBack = onNavigateBack
            )
        },
        containerColor = navyBackground
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Pricing Header Info
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = gamingBlueSurface),
                border = BorderStroke(1.dp, cleanBorderBlue)
            ) {
            }

            // Pricing Configuration Card
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = navySurface),
                border = BorderStroke(1.dp, navyBorder)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(text = "বর্তমান দাম", color = textSecondary, fontSize = 13.sp)
                    Text(
                        text = "${currentPrice.toInt()} ৳",
                        color = gamingBluePrimary,
                        style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Black)
                    )
                    
                    // Each edit is filtered, so pasting 1,200 leaves 1200; a decimal point is
                    // dropped too, so only whole prices can be entered.
                    OutlinedTextField(
                        value = priceInput,
                        onValueChange = { newValue ->
                            hasEdited = true
                            priceInput = newValue.filter { it.isDigit() }
                        },
                        label = { Text("নতুন দাম") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    // On click, an empty field parses to null and 0 parses to 0.0, and both end in
                    // the error toast; 1200 becomes 1200.0 and is saved.
                    Button(
                        onClick = {
                            val newPrice = priceInput.toDoubleOrNull()
                            if (newPrice != null && newPrice > 0.0) {
                                // Set before launching so the button stays disabled and shows the
                                // spinner for the whole write, which blocks a second submission.
                                isSaving = true
                                // The scope belongs to this composition, so leaving the screen
                                // cancels this coroutine and its toast.
                                scope.launch {
                                    // The outcome is read from the returned Result; this block has
                                    // no try/catch, so only failures wrapped in the Result reach
                                    // the else branch.
                                    val result = configRepo.updateSensitivityPrice(newPrice)
                                    // Cleared before branching, so the button is enabled again
                                    // after both success and failure.
                                    isSaving = false
                                    if (result.isSuccess) {
                                        // Lets the next stored-price emission refresh the field
                                        // again.
                                        hasEdited = false
                                        Toast.makeText(context, "দাম আপডেট হয়েছে!", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // Uses the fixed message when the failure has no exception
                                        // or the exception has no message.
                                        val errorMsg = result.exceptionOrNull()?.message ?: "ব্যর্থ হয়েছে"
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                Toast.makeText(context, "সঠিক দাম দিন", Toast.LENGTH_SHORT).show()
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        enabled = !isSaving,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
                    ) {
                        // The spinner replaces the label while isSaving is true, matching the
                        // disabled state set through enabled.
                        if (isSaving) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
                        } else {
                            Text(text = "দাম সেভ করুন", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
