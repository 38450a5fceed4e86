/*
 * Admin view over promo codes and referral data, split into five tabs. Codes, usages, plan
 * purchases and rewards each come from a PromoRepository flow collected once for the whole screen.
 * The Codes tab can toggle, delete and create codes, while the Usages, Purchases and Rewards tabs
 * only list entries. The Referral tab is a separate form, ReferralSettingsForm, that loads and
 * saves its own settings. Create, delete and referral saves are recorded through
 * ConfigRepository.logAdminAction, but only when they succeed, and toggling a code's active flag
 * is not logged.
 */
package com.example.presentation.admin

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.PromoCodeDto
import com.example.data.models.ReferralSettingsDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** Promo codes, their usages, referral settings, plan purchases and referral rewards. */
@Composable
fun AdminPromoScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val promoRepo = remember { PromoRepository() }
    val configRepo = remember { ConfigRepository() }
    val currentUser by sessionViewModel.currentUser.collectAsState()
    val codes by remember { promoRepo.observePromoCodes() }.collectAsState(initial = emptyList())
    // A map from promo code to that code's usages. The Codes tab counts one entry per code, and
    // the Usages tab flattens all of them into one list.
    val usages by remember { promoRepo.observeAllPromoUsages() }.collectAsState(initial = emptyMap())
    val purchases by remember { promoRepo.observePlanPurchases() }.collectAsState(initial = emptyList())
    val rewards by remember { promoRepo.observeAllRewards() }.collectAsState(initial = emptyList())
    // selectedTab indexes this list, and the branches below depend on its order: 0 is Codes, 1
    // Usages, 2 Referral, 3 Purchases, and anything else Rewards.
    val tabs = listOf("Codes", "Usages", "Referral", "Purchases", "Rewards")
    var selectedTab by remember { mutableStateOf(0) }
    var showCreate by remember { mutableStateOf(false) }
    // Falls back to "admin" when no user is signed in. It is computed on each recomposition.
    val adminUid = currentUser?.userId ?: "admin"

    Scaffold(
        topBar = { AppTopBar("Promo & Referral", true, onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            ScrollableTabRow(selectedTabIndex = selectedTab, containerColor = navySurface) {
                tabs.forEachIndexed { i, t -> Tab(selected = selectedTab == i, onClick = { selectedTab = i }, text = { Text(t) }) }
            }
            // The Referral tab replaces the list entirely, and return@Column skips the LazyColumn.
            // The form leaves composition when another tab is picked. Coming back to it reloads
            // the settings, and any unsaved edits are lost.
            if (selectedTab == 2) {
                ReferralSettingsForm(promoRepo, configRepo, adminUid)
                return@Column
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                when (selectedTab) {
                    0 -> {
                        item { Button(onClick = { showCreate = true }) { Text("New Promo Code") } }
                        // Keyed by code, so codes must be unique. In the subtitle, any
                        // discountType other than "flat" is shown as a percent, and the value is
                        // truncated by toInt. Flat 50 used 3 of 10 gives "50 ৳ • used 3/10".
                        // Percent 15.5 with maxUses 0 gives "15% • used 0/∞".
                        items(codes, key = { it.code }) { promo ->
                            PromoRow(promo.code, "${promo.discountValue.toInt()}${if (promo.discountType == "flat") " ৳" else "%"} • used ${usages[promo.code]?.size ?: 0}/${if (promo.maxUses > 0) promo.maxUses else "∞"}") {
                                // The toggle saves a copy with active changed, and the result is
                                // neither checked nor logged. The switch moves only when the codes
                                // flow emits the updated code.
                                Switch(checked = promo.active, onCheckedChange = { on ->
                                    coroutineScope.launch { promoRepo.savePromoCode(promo.copy(active = on)) }
                                })
                                TextButton(onClick = {
                                    coroutineScope.launch {
                                        // Deletes without confirmation, and logs only when the
                                        // delete succeeds. The row goes away through the codes
                                        // flow.
                                        if (promoRepo.deletePromoCode(promo.code).isSuccess) {
                                            configRepo.logAdminAction(adminUid, "DELETE_PROMO", promo.code, "Deleted promo ${promo.code}")
                                        }
                                    }
                                }) { Text("Delete", color = statusRejected) }
                            }
                        }
                    }
                    // Merges the usages of every code into one list, newest first by usedAt. These
                    // rows have no key and no actions.
                    1 -> items(usages.flatMap { it.value }.sortedByDescending { it.usedAt }) { u ->
                        PromoRow(u.code, "${u.userEmail} • ${u.planName} • -${u.discount.toInt()} ৳ → ${u.finalPrice.toInt()} ৳") {}
                    }
                    // Newest first by createdAt. The promo code is appended as stored, so it may
                    // be blank.
                    3 -> items(purchases.sortedByDescending { it.createdAt }) { p ->
                        PromoRow(p.planName, "${p.userEmail} • ${p.finalPrice.toInt()} ৳ ${p.promoCode}") {}
                    }
                    else -> items(rewards.sortedByDescending { it.createdAt }) { r ->
                        PromoRow("${r.amount.toInt()} ৳", "${r.refereeEmail} • ${r.planName} • ${if (r.claimed) "claimed" else "unclaimed"}") {}
                    }
                }
            }
        }
    }

    // The dialog's field states are remembered inside this if. They are discarded when the dialog
    // closes, so each opening starts from the defaults: 10 percent, unlimited uses, 1 per user.
    if (showCreate) {
        var code by remember { mutableStateOf("") }
        var flat by remember { mutableStateOf(false) }
        var value by remember { mutableStateOf("10") }
        var maxUses by remember { mutableStateOf("0") }
        var perUser by remember { mutableStateOf("1") }
        AlertDialog(
            onDismissRequest = { showCreate = false },
            title = { Text("New Promo Code") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(code, { code = it }, label = { Text("Code") }, singleLine = true)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(if (flat) "Flat ৳" else "Percent %", modifier = Modifier.weight(1f))
                        Switch(checked = flat, onCheckedChange = { flat = it })
                    }
                    OutlinedTextField(value, { value = it }, label = { Text("Discount") }, singleLine = true)
                    OutlinedTextField(maxUses, { maxUses = it }, label = { Text("Max Uses (0 = unlimited)") }, singleLine = true)
                    OutlinedTextField(perUser, { perUser = it }, label = { Text("Per User Limit") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = {
                    val dto = PromoCodeDto(
                        code = code, discountType = if (flat) "flat" else "percent",
                        discountValue = value.toDoubleOrNull() ?: 0.0, maxUses = maxUses.toIntOrNull() ?: 0,
                        perUserLimit = perUser.toIntOrNull() ?: 1
                    )
                    coroutineScope.launch {
                        // dto was built before the launch from the raw text. A value that fails to
                        // parse falls back: discount "abc" becomes 0.0, max uses becomes 0, which
                        // means unlimited, and the per-user limit becomes 1. The code is passed as
                        // typed, while the log entry uses promoRepo.normalize(code).
                        val res = promoRepo.savePromoCode(dto)
                        if (res.isSuccess) {
                            configRepo.logAdminAction(adminUid, "CREATE_PROMO", promoRepo.normalize(code), "Promo ${promoRepo.normalize(code)}: ${dto.discountValue} ${dto.discountType}")
                            // The dialog closes only on success. On failure it stays open and the
                            // toast shows the error message.
                            showCreate = false
                        }
                        Toast.makeText(context, res.exceptionOrNull()?.message ?: "Promo saved", Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { showCreate = false }) { Text("Cancel") } },
            containerColor = navySurface
        )
    }
}

/**
 * A card with a bold title, a smaller subtitle and an actions slot on the right. The list-only
 * tabs pass an empty lambda for the actions.
 */
@Composable
private fun PromoRow(title: String, subtitle: String, actions: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = navySurface)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = textPrimary, fontWeight = FontWeight.Bold)
                Text(subtitle, color = textSecondary, fontSize = 12.sp)
            }
            actions()
        }
    }
}

/**
 * Loads the referral settings into editable text fields and saves them back as a
 * ReferralSettingsDto, logging each successful save.
 */
@Composable
private fun ReferralSettingsForm(promoRepo: PromoRepository, configRepo: ConfigRepository, adminUid: String) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    var enabled by remember { mutableStateOf(true) }
    var reward by remember { mutableStateOf("") }
    var discount by remember { mutableStateOf("") }
    var minPrice by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    // collect keeps running for as long as the form is shown, so every emission overwrites all
    // five fields, including unsaved edits. Numbers are shown with toString, so a reward of 50
    // appears as "50.0".
    LaunchedEffect(Unit) {
        promoRepo.observeReferralSettings().collect { s ->
            enabled = s.enabled; reward = s.referrerReward.toString(); discount = s.refereeDiscountPercent.toString()
            minPrice = s.minPlanPrice.toString(); message = s.message
        }
    }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Referral Enabled", color = textSecondary, modifier = Modifier.weight(1f))
            Switch(checked = enabled, onCheckedChange = { enabled = it })
        }
        OutlinedTextField(reward, { reward = it }, label = { Text("Referrer Reward (৳)") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(discount, { discount = it }, label = { Text("New User Discount (%)") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(minPrice, { minPrice = it }, label = { Text("Min Plan Price (৳)") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(message, { message = it }, label = { Text("Message") }, modifier = Modifier.fillMaxWidth())
        OutlinedButton(onClick = {
            val dto = ReferralSettingsDto(
                enabled = enabled, referrerReward = reward.toDoubleOrNull() ?: 0.0,
                refereeDiscountPercent = discount.toDoubleOrNull() ?: 0.0, minPlanPrice = minPrice.toDoubleOrNull() ?: 0.0,
                message = message
            )
            coroutineScope.launch {
                // Each number field that does not parse, including an empty one, is saved as 0.0.
                // The message is saved as typed.
                val res = promoRepo.saveReferralSettings(dto)
                // Logged only when the save succeeds. The entry records the reward and the
                // discount.
                if (res.isSuccess) configRepo.logAdminAction(adminUid, "SAVE_REFERRAL", "referral", "Reward ${dto.referrerReward}, discount ${dto.refereeDiscountPercent}%")
                // On failure the toast shows the exception's message. On success it reads
                // "Referral settings saved".
                Toast.makeText(context, res.exceptionOrNull()?.message ?: "Referral settings saved", Toast.LENGTH_SHORT).show()
            }
        }, modifier = Modifier.fillMaxWidth()) { Text("Save Referral Settings") }
    }
}
