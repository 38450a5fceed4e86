/*
 * Renders a profile card for referrals: the user's own referral code with copy and share actions,
 * live referral stats, a short list of rewards, and a field for entering a friend's code. Settings
 * and the user's rewards arrive as flows from one remembered PromoRepository. A one-time effect
 * per user makes sure a code exists and claims pending rewards, refreshing the session when money
 * was credited. The friend-code field and the Apply busy flag live in state holders, which are
 * handed to applyReferralCode so it can update them after the button launches it.
 */
package com.example.presentation.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.ReferralSettingsDto
import com.example.data.models.UserDto
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navySurface
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * Referral card (Bangla).
 * - shows the user's own shareable referral code + share/copy
 * - stats: successful referrals, earnings and pending rewards
 * - manual friend-code entry while the user has not been referred yet
 * - ensures a referral code exists + claims pending rewards
 */
@Composable
fun ReferralCard(user: UserDto, sessionViewModel: AuthSessionViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered with no key, so every recomposition and every user shown by this card reuses the
    // same repository instance.
    val repo = remember { PromoRepository() }
    val settings by repo.observeReferralSettings().collectAsState(initial = ReferralSettingsDto())
    // Keyed on userId so a different user gets a new rewards flow; until it emits, the list is
    // empty and all reward-based stats read zero.
    val rewards by remember(user.userId) { repo.observeMyRewards(user.userId) }.collectAsState(initial = emptyList())

    // Ensure shareable code + pick up any pending rewards once
    var code by remember(user.userId) { mutableStateOf(user.referralCode) }
    // Kept as MutableState objects rather than only delegated vars so the holders themselves can
    // be passed to applyReferralCode; they are not keyed on the user.
    val friendCodeState = remember { mutableStateOf("") }
    val applyingState = remember { mutableStateOf(false) }
    var friendCode by friendCodeState
    var applying by applyingState
    // Runs once per userId. The code is ensured before rewards are claimed. A positive credited
    // amount triggers checkSession so the new balance reaches the app, and the toast truncates it,
    // e.g. 49.9 shows as 49.
    LaunchedEffect(user.userId) {
        if (code.isBlank()) code = repo.ensureReferralCode(user)
        val credited = repo.claimRewards(user.userId)
        if (credited > 0) {
            sessionViewModel.checkSession()
            Toast.makeText(context, "🎉 রেফার বোনাস ${credited.toInt()} ৳ আপনার ব্যালেন্সে যোগ হয়েছে!", Toast.LENGTH_LONG).show()
        }
    }

    // This return comes after the effect is registered, so code creation and reward claiming still
    // run while referrals are disabled; only the UI is suppressed.
    if (!settings.enabled) return // referrals disabled — show nothing

    // The card container is transparent, so the Column's gradient is the visible background inside
    // the rounded shape.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = androidx.compose.ui.graphics.Color.Transparent)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.linearGradient(listOf(androidx.compose.ui.graphics.Color(0xFF7C3AED), gamingBluePrimary)))
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Header
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Decorative icon, so it has no content description; the header text carries the
                // meaning.
                Icon(Icons.Default.CardGiftcard, contentDescription = null, tint = androidx.compose.ui.graphics.Color(0xFFFDE68A))
                Spacer(Modifier.width(8.dp))
                Text("রেফার করুন, বোনাস জিতুন", color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            }
            // A blank server message falls back to the built-in text. The discount and reward are
            // truncated by toInt, so 12.5% shows as 12%.
            Text(
                text = settings.message.ifBlank { "বন্ধু আপনার কোড ব্যবহার করে প্রথম Plan কিনলে আপনি বোনাস পাবেন।" } +
                    "\nবন্ধু পাবে ${settings.refereeDiscountPercent.toInt()}% ছাড়, আপনি পাবেন ${settings.referrerReward.toInt()} ৳",
                color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.9f), fontSize = 12.sp, lineHeight = 17.sp
            )

            // Code box + copy/share
            Surface(shape = RoundedCornerShape(12.dp), color = navySurface) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("আমার রেফার কোড", color = textSecondary, fontSize = 10.sp)
                        // Shows a placeholder until code is non-blank, either from the user record
                        // or from ensureReferralCode in the effect above.
                        Text(code.ifBlank { "তৈরি হচ্ছে…" }, color = androidx.compose.ui.graphics.Color(0xFF7C3AED), fontWeight = FontWeight.Black, fontSize = 20.sp, letterSpacing = 2.sp)
                    }
                    // Does nothing while the code is still blank, so an empty string is never put
                    // on the clipboard.
                    IconButton(onClick = {
                        if (code.isBlank()) return@IconButton
                        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cm.setPrimaryClip(ClipData.newPlainText("referral", code))
                        Toast.makeText(context, "কোড কপি হয়েছে", Toast.LENGTH_SHORT).show()
                    }) { Icon(Icons.Default.ContentCopy, contentDescription = "Copy", tint = androidx.compose.ui.graphics.Color.White) }
                    // Shares a prefilled text through the system chooser, with the same blank-code
                    // guard as copy; the message reuses the current discount percent.
                    IconButton(onClick = {
                        if (code.isBlank()) return@IconButton
                        val msg = "Demo Premium Sensi অ্যাপে আমার রেফার কোড $code ব্যবহার করুন — প্রথম Plan এ ${settings.refereeDiscountPercent.toInt()}% ছাড় পাবেন! 🎮🔥"
                        val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, msg) }
                        context.startActivity(Intent.createChooser(send, "Share"))
                    }) { Icon(Icons.Default.Share, contentDescription = "Share", tint = androidx.compose.ui.graphics.Color.White) }
                }
            }

            // Living stats
            val successful = maxOf(user.referralCount, rewards.count { it.claimed })
            // Both figures take the larger of the profile counter and the value derived from
            // claimed rewards. For example, referralCount 2 with 3 claimed rewards shows 3, and
            // referralEarnings 100 with claimed amounts 50 and 80 shows 130.
            val earned = maxOf(user.referralEarnings, rewards.filter { it.claimed }.sumOf { it.amount })
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                StatBubble("সফল রেফার", "$successful", Modifier.weight(1f))
                StatBubble("মোট আয়", "${earned.toInt()} ৳", Modifier.weight(1f))
                // Pending counts rewards not yet claimed, so it drops once claimRewards succeeds
                // and the flow re-emits.
                StatBubble("পেন্ডিং", "${rewards.count { !it.claimed }}", Modifier.weight(1f))
            }

            // First three rewards
            rewards.take(3).forEach { r ->
                Text("✓ ${r.refereeName.ifBlank { r.refereeEmail }} — ${r.planName} • +${r.amount.toInt()} ৳",
                    color = androidx.compose.ui.graphics.Color.White, fontSize = 11.sp)
            }

            // Manual friend-code entry (hidden once already referred)
            if (user.referredBy.isBlank() && !user.firstPlanPurchased) {
                // The entry row appears only while the user has no referrer and has not bought a
                // first plan. Otherwise the else branch below shows the used code, if one is
                // recorded.
                HorizontalDivider(color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.3f))
                Text("বন্ধুর রেফার কোড আছে? দিন — প্রথম Plan এ ছাড় পাবেন", color = androidx.compose.ui.graphics.Color.White, fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Input is uppercased and capped at 12 characters, so typing "abc123xyz9876"
                    // leaves "ABC123XYZ987".
                    OutlinedTextField(
                        value = friendCode, onValueChange = { friendCode = it.uppercase().take(12) },
                        placeholder = { Text("CODE") },
                        singleLine = true, colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = androidx.compose.ui.graphics.Color.White,
                            unfocusedTextColor = androidx.compose.ui.graphics.Color.White,
                            cursorColor = androidx.compose.ui.graphics.Color.White,
                            focusedBorderColor = androidx.compose.ui.graphics.Color.White,
                            unfocusedBorderColor = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.6f),
                        ), modifier = Modifier.weight(1f)
                    )
                    Spacer(Modifier.width(8.dp))
                    // Enabled at 4 or more characters and while not applying. applying is set
                    // before the coroutine starts so a second tap is blocked at once; this card
                    // never resets it and leaves that to applyReferralCode through applyingState.
                    Button(
                        enabled = friendCode.length >= 4 && !applying,
                        onClick = { applying = true; scope.launch {
                            // On success the session is refreshed so the updated referredBy
                            // reaches this card and the entry row can hide.
                            applyReferralCode(repo, user, friendCodeState, applyingState, sessionViewModel, context)
                        } },
                        colors = ButtonDefaults.buttonColors(containerColor = navySurface, contentColor = androidx.compose.ui.graphics.Color(0xFF7C3AED))
                    ) { Text("Apply") }
                }
            } else if (user.referredByCode.isNotBlank()) {
                // Reached when the entry row is hidden and a referring code is stored; with
                // neither, nothing is drawn here.
                Text("আপনি রেফার কোড ${user.referredByCode} ব্যবহার করেছেন ✓", color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.85f), fontSize = 11.sp)
            }
        }
    }
}

/**
 * One stat tile with the value above its label on a translucent white background. The caller
 * passes weight(1f) to each tile, so the three tiles split the row width equally.
 */
@Composable
private fun StatBubble(label: String, value: String, modifier: Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(androidx.compose.ui.graphics.Color.White.copy(alpha = 0.15f))
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.Black, fontSize = 16.sp)
        Text(label, color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.85f), fontSize = 10.sp)
    }
}
