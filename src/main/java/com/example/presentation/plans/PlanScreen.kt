/*
 * Renders the subscription screen: a status card driven by the signed-in user's plan expiry, an
 * optional referral-discount notice, a fixed free-tier card and one PlanItem for each active plan
 * from the plan repository. A clock held in state ticks every second, so the countdown and the
 * premium check recompose live. PlanItem receives the shared isBusy and purchaseTarget holders.
 * Whenever purchaseTarget holds a plan, a confirmation dialog opens, fetches a price quote
 * (optionally with a promo code), and then either starts purchasePlan or sends the shortfall to
 * the recharge callback. Clearing purchaseTarget closes the dialog.
 */
package com.example.presentation.plans

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.PlanDto
import com.example.data.models.ReferralSettingsDto
import com.example.data.repositories.PlanQuote
import com.example.data.repositories.PlanRepository
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Splits milliseconds into whole days, hours, minutes and seconds by integer division, dropping
 * any fraction of a second; zero or negative input gives all zeros. For example, 90061000 ms gives
 * 90061 s, so 1 day, 3661 % 3600 leaves 1 hour, 61 / 60 gives 1 minute and 1 second remains: "1d
 * 1h 1m 1s".
 */
private fun formatRemaining(ms: Long): String {
    if (ms <= 0) return "0d 0h 0m 0s"
    val total = ms / 1000
    val d = total / 86400
    val h = (total % 86400) / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return "${d}d ${h}h ${m}m ${s}s"
}

@Composable
fun PlanScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit,
    onNavigateToRecharge: (Int) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so the repositories outlive recomposition; without this, the one-second tick
    // would build new repositories and restart every observed flow each second.
    val planRepo = remember { PlanRepository() }
    val promoRepo = remember { PromoRepository() }
    // Until the first emission, default-constructed settings are used, so the referral notice
    // depends on those defaults until real data arrives.
    val referralSettings by promoRepo.observeReferralSettings()
        .collectAsState(initial = ReferralSettingsDto())
    val user by sessionViewModel.currentUser.collectAsState()
    val plans by planRepo.observePlans().collectAsState(initial = emptyList())
    // Keyed on plans, so the filter reruns only when the list changes and not on every clock tick.
    val active = remember(plans) { plans.filter { it.active } }

    // Per-second tick for live countdown
    val now = remember { mutableStateOf(System.currentTimeMillis()) }
    // The loop lives as long as the screen stays in composition and is cancelled when it leaves;
    // each write to now recomposes everything that reads it, including the countdown and
    // isPremium.
    LaunchedEffect(Unit) { while (true) { delay(1000); now.value = System.currentTimeMillis() } }

    // Shared with PlanItem and purchasePlan; while it is true, the dialog cannot be dismissed or
    // cancelled and its confirm button is disabled.
    val isBusy = remember { mutableStateOf(false) }
    val purchaseTarget = remember { mutableStateOf<PlanDto?>(null) }

    val u = user
    // A missing user or expiry becomes 0, which is never later than the current time, so the user
    // counts as non-premium; 0 also separates "never had a plan" from "expired" in the status
    // card.
    val planExpiryAt = u?.planExpiryAt ?: 0L
    val isPremium = planExpiryAt > now.value
    // Created once instead of on every one-second recomposition; it uses the device locale for
    // month names and AM/PM.
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    Scaffold(
        topBar = { AppTopBar("Subscription Plan", showBack = true, onBack = onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            contentPadding = PaddingValues(vertical = 16.dp)
        ) {
            // Status hero
            item {
                // Premium status uses green tinting and a green border; any other state uses the
                // gold styling.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (isPremium) executeGreen.copy(alpha = 0.12f) else goldBackground
                    ),
                    border = BorderStroke(1.dp, if (isPremium) executeGreen else goldAccentLight)
                ) {
                    Column(modifier = Modifier.padding(18.dp)) {
                        if (isPremium) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = executeGreen)
                                Spacer(Modifier.width(8.dp))
                                Text("Premium Active ✓ • ${u?.activePlanName}", color = textPrimary, fontWeight = FontWeight.Bold)
                            }
                            Spacer(Modifier.height(10.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.Timer, contentDescription = null, modifier = Modifier.size(18.dp), tint = executeGreen)
                                Spacer(Modifier.width(6.dp))
                                // Only reached while isPremium is true, so the difference passed
                                // in is always positive here.
                                Text(
                                    formatRemaining(planExpiryAt - now.value),
                                    color = executeGreen, fontSize = 18.sp, fontWeight = FontWeight.Black
                                )
                            }
                            Spacer(Modifier.height(4.dp))
                            Text(
                                "মেয়াদ শেষ: ${dateFormat.format(Date(planExpiryAt))}",
                                color = textSecondary, fontSize = 12.sp
                            )
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.LockOpen, contentDescription = null, tint = goldAccentLight)
                                Spacer(Modifier.width(8.dp))
                                // A non-zero expiry that has already passed shows the expired
                                // label; an expiry of 0 shows the free-plan label.
                                Text(
                                    if (planExpiryAt > 0L) "Plan Expired" else "FREE Plan • কোনো Plan Active নেই",
                                    color = textPrimary, fontWeight = FontWeight.Bold
                                )
                            }
                            Spacer(Modifier.height(6.dp))
                            Text(
                                "নিচ থেকে একটা Plan কিনুন — Sensitivity সাথে সাথে আনলক হয়ে যাবে।",
                                color = textSecondary, fontSize = 13.sp
                            )
                        }
                    }
                }
            }

            // Referral discount notice (only for first-plan buyers)
            val showReferralDiscount = u != null && referralSettings.enabled &&
                !u.referredBy.isNullOrBlank() && !u.firstPlanPurchased &&
                referralSettings.refereeDiscountPercent > 0
            // Shown only when a user exists, referral settings are enabled, the user has a
            // non-blank referredBy, no first plan has been bought and the referee percent is
            // positive. The percent is truncated, so 12.5 displays as 12.
            if (showReferralDiscount) item {
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = executeGreen.copy(alpha = 0.1f),
                    border = BorderStroke(1.dp, executeGreen)
                ) {
                    Text(
                        "🎁 রেফার কোড ${u?.referredByCode} ব্যবহার করেছেন — প্রথম Plan এ ${referralSettings.refereeDiscountPercent.toInt()}% ছাড় অটো প্রয়োগ হবে!",
                        color = textPrimary, fontSize = 13.sp,
                        modifier = Modifier.padding(12.dp)
                    )
                }
            }

            item { Spacer(Modifier.height(4.dp)) }

            // Header for paid plans
            item {
                // Header wording depends on premium status, offering a renewal or change to
                // premium users and a first choice to everyone else.
                Text(
                    if (isPremium) "Renew বা অন্য Plan এ পরিবর্তন করুন" else "একটা Plan বেছে নিন",
                    color = gamingBluePrimary,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
                )
            }

            // FREE marketing card
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface),
                    border = BorderStroke(1.dp, navyBorder)
                ) {
                    Column(modifier = Modifier.padding(18.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("FREE", color = textPrimary, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                            Text("৳0", color = textSecondary, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                        }
                        Spacer(Modifier.height(6.dp))
                        // This feature list is hard-coded and not read from any repository.
                        listOf(
                            "Device Info ও Shizuku Status",
                            "Basic Sensitivity Generator",
                            "Display info, Network Ping, Logs",
                            "Prayer Times, Quran, Dua, Tasbih"
                        ).forEach { t ->
                            Row(modifier = Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = textMuted)
                                Spacer(Modifier.width(6.dp))
                                Text(t, color = textSecondary, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        // The "current plan" marker on the free card appears only when the user is
                        // not premium.
                        if (!isPremium) Text(
                            "✓ এখন আপনি এই Plan এ আছেন",
                            color = executeGreen, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp)
                        )
                    }
                }
            }
            // When there are no active plans this placeholder is the only entry below the free
            // card, because items(active) then adds nothing.
            if (active.isEmpty()) {
                item { Text("কোনো Plan পাওয়া যায়নি", color = textMuted) }
            }
            // Each row receives the mutable holders themselves rather than their values, so a row
            // can read and write the shared busy and selection state.
            items(active) { plan ->
                PlanItem(
                    plan = plan,
                    hasActivePlan = isPremium,
                    isBusy = isBusy,
                    purchaseTarget = purchaseTarget
                )
            }
        }
    }

    // The dialog is composed only while a target is selected. Its state is keyed on planId, so
    // switching to another plan resets the promo code, quote, error and loading flag.
    purchaseTarget.value?.let { target ->
        val promoCode = remember(target.planId) { mutableStateOf("") }
        val quote = remember(target.planId) { mutableStateOf<PlanQuote?>(null) }
        val quoteError = remember(target.planId) { mutableStateOf<String?>(null) }
        val quoting = remember(target.planId) { mutableStateOf(false) }

        // Without a user it returns before setting quoting. On failure it keeps the error message
        // and fetches a quote with an empty code, so the breakdown still shows a price quoted
        // without the rejected code. quoting is cleared before the result is handled.
        fun requote(code: String) {
            val cur = u ?: return
            quoting.value = true
            scope.launch {
                val result = promoRepo.quote(cur, target, code)
                quoting.value = false
                result.fold(
                    onSuccess = {
                        quote.value = it
                        quoteError.value = null
                    },
                    onFailure = {
                        quoteError.value = it.message
                        quote.value = promoRepo.quote(cur, target, "").getOrNull()
                    }
                )
            }
        }
        // Fetches a quote with no code whenever the dialog opens for a new planId.
        LaunchedEffect(target.planId) { requote("") }

        // Until a quote arrives, or if both quote calls fail, the plan's list price is charged and
        // displayed.
        val finalPrice = quote.value?.finalPrice ?: target.price
        val balance = u?.balance ?: 0.0
        // Decides which confirm button appears. When the balance is short, the recharge button
        // asks for ceil(finalPrice - balance) but at least 10, while the warning text below uses a
        // floor of 1. For example, a price of 95.5 and a balance of 90 give a shortfall of 6: the
        // warning shows 6, but the recharge request is 10.
        val enough = balance >= finalPrice

        // Tapping outside is ignored while a purchase is in progress.
        AlertDialog(
            onDismissRequest = { if (!isBusy.value) purchaseTarget.value = null },
            confirmButton = {
                if (enough) Button(
                    onClick = {
                        val cur = u ?: return@Button
                        val q = quote.value ?: PlanQuote(target, target.price, 0.0, target.price, "")
                        isBusy.value = true
                        scope.launch {
                            // isBusy is set before the launch so the button disables at once.
                            // Without a fetched quote, a fallback PlanQuote built from the target
                            // and its list price is passed.
                            purchasePlan(planRepo, cur, target, q, sessionViewModel, context, promoRepo, isBusy, purchaseTarget)
                        }
                    },
                    enabled = !isBusy.value && !quoting.value,
                    colors = ButtonDefaults.buttonColors(containerColor = executeGreen)
                ) {
                    // While busy, a spinner replaces the price label.
                    if (isBusy.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White)
                    else Text("Confirm (${finalPrice.toInt()} ৳)", color = Color.White, fontWeight = FontWeight.Bold)
                } else Button(
                    onClick = {
                        val needed = kotlin.math.ceil(finalPrice - balance).toInt().coerceAtLeast(10)
                        purchaseTarget.value = null
                        onNavigateToRecharge(needed)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
                ) {
                    Text("ব্যালেন্স রিচার্জ", color = Color.White)
                }
            },
            dismissButton = {
                TextButton(onClick = { purchaseTarget.value = null }, enabled = !isBusy.value) {
                    Text("বাতিল", color = textSecondary)
                }
            },
            title = { Text("${target.name} কিনবেন?", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        "Sensitivity ও সব Premium টুল ${target.durationDays} দিনের জন্য আনলক হবে।",
                        color = textSecondary, fontSize = 13.sp
                    )
                    // Promo code
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each edit is uppercased and capped at 20 characters. Applying a code
                        // needs a non-blank value and no quote request already running.
                        OutlinedTextField(
                            value = promoCode.value,
                            onValueChange = { promoCode.value = it.uppercase().take(20) },
                            label = { Text("প্রোমো কোড (ঐচ্ছিক)") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                        Spacer(Modifier.width(6.dp))
                        TextButton(
                            onClick = { requote(promoCode.value) },
                            enabled = !quoting.value && promoCode.value.isNotBlank()
                        ) { Text("প্রয়োগ") }
                    }
                    // An error from requote is shown in red, above any success text.
                    quoteError.value?.let { Text(it, color = statusRejected, fontSize = 12.sp) }
                    // The success line appears only for a non-blank quote message with no error,
                    // so the codeless fallback quote fetched after a failure never shows as a
                    // success.
                    quote.value?.takeIf { it.message.isNotBlank() && quoteError.value == null }
                        ?.let { Text("✅ ${it.message}", color = executeGreen, fontSize = 12.sp) }

                    // Price breakdown
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = navySurfaceVariant
                    ) {
                        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                            PriceLine("Plan Price", "${target.price.toInt()} ৳")
                            // The discount row appears only for a positive discount. All amounts
                            // are truncated with toInt, so 49.9 displays as 49.
                            quote.value?.takeIf { it.discount > 0 }?.let { q ->
                                PriceLine("Discount", "- ${q.discount.toInt()} ৳", color = executeGreen)
                            }
                            PriceLine("মোট দিতে হবে", "${finalPrice.toInt()} ৳", color = gamingBlueDark, bold = true)
                            // The balance turns green when it covers the final price and red when
                            // it falls short.
                            PriceLine("আপনার ব্যালেন্স", "${balance.toInt()} ৳", color = if (enough) executeGreen else statusRejected)
                        }
                    }
                    // The shortfall is rounded up and is at least 1, so a gap of 0.2 reads as 1.
                    if (!enough) Text(
                        "ব্যালেন্স কম — আরও ${kotlin.math.ceil(finalPrice - balance).toInt().coerceAtLeast(1)} ৳ রিচার্জ করুন।",
                        color = statusRejected, fontSize = 12.sp
                    )
                }
            },
            containerColor = navySurface
        )
    }
}

/**
 * Lays out one breakdown row: the label takes all remaining width through weight, and the value
 * sits at the right at its natural width. The bold variant uses 16sp black weight; the normal
 * variant uses 13sp semibold.
 */
@Composable
private fun PriceLine(label: String, value: String, color: Color = textPrimary, bold: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = textSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = color, fontSize = if (bold) 16.sp else 13.sp,
            fontWeight = if (bold) FontWeight.Black else FontWeight.SemiBold)
    }
}
