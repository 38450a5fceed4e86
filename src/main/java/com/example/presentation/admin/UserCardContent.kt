/*
 * Renders one admin-side card for a single user and wires its buttons to action objects. The top
 * row shows the user's name, contact details, balance and plan status, with a role badge and an
 * active/disabled flag on the right. Users whose role is not "admin" also get a premium switch.
 * The buttons below it toggle the account, remove it, or open the balance, plan and manage
 * actions. Each click handler is built inside remember, keyed on the user and the dependencies it
 * needs. The caller's MutableState holders are handed to those handlers, and only isOperating is
 * read here, to enable the switch.
 */
package com.example.presentation.admin

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.models.UserDto
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PlanRepository
import com.example.ui.theme.AccentCyanGlow
import com.example.ui.theme.AccentCyanLight
import com.example.ui.theme.ExecuteGreen
import com.example.ui.theme.GoldAccentLight
import com.example.ui.theme.GoldBackground
import com.example.ui.theme.NavyBorder
import com.example.ui.theme.NavyCard
import com.example.ui.theme.StatusRejected
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope

/**
 * Takes one user plus repositories, a coroutine scope, a Context and state holders owned by the
 * caller. The card reads user fields directly, so what it shows changes only when a new UserDto is
 * passed in.
 */
internal class UserCardContent(
    private val user: UserDto,
    private val dateFormat: SimpleDateFormat,
    private val coroutineScope: CoroutineScope,
    private val planRepo: PlanRepository,
    private val configRepo: ConfigRepository,
    private val currentUser: State<UserDto?>,
    private val context: Context,
    private val isOperating: MutableState<Boolean>,
    private val userForPlan: MutableState<UserDto?>,
    private val authRepo: AuthRepository,
    private val userForBalance: MutableState<UserDto?>,
    private val balanceAmountInput: MutableState<String>,
    private val userForManage: MutableState<UserDto?>
) {

    /**
     * The operator lets an instance be called like a composable function, for example card(scope).
     * The column scope it receives is not referenced in the body.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pushes the identity column to the left edge and the badge column to the
            // right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets this column take all the width the badge column leaves, so long
                // emails wrap here instead of squeezing the badge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A blank or whitespace-only name falls back to the literal "User".
                    Text(
                        text = user.name.ifBlank { "User" },
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )
                    Text(
                        text = user.email,
                        fontSize = 12.sp,
                        color = TextSecondary
                    )
                    // The phone line is emitted only when the phone is non-blank, so a card
                    // without a phone is one line shorter.
                    if (user.phone.isNotBlank()) {
                        Text(
                            text = user.phone,
                            fontSize = 12.sp,
                            color = AccentCyanGlow
                        )
                    }
                    // toInt truncates toward zero, so a balance of 99.9 shows as 99.
                    Text(
                        text = "Balance: ${user.balance.toInt()} ৳",
                        fontSize = 12.sp,
                        color = TextSecondary
                    )
                    // The clock is read at composition time, so the day count refreshes only when
                    // the card recomposes.
                    val now = System.currentTimeMillis()
                    // There are 86,400,000 ms in a day, and ceil rounds a partial day up. An
                    // expiry 1.5 days away gives 2, and one 1 ms away gives 1. An expiry equal to
                    // or before now gives null, meaning no active plan.
                    val daysLeft = if (user.planExpiryAt > now)
                        ceil((user.planExpiryAt - now) / 86_400_000.0).toInt()
                    else null
                    // The plan name and expiry date appear only for an active plan. Otherwise a
                    // single fixed label covers both "never had one" and "expired".
                    val planStatus = if (daysLeft != null) {
                        "Plan: ${user.activePlanName} • ${daysLeft}d left (till ${dateFormat.format(Date(user.planExpiryAt))})"
                    } else {
                        "Plan: None / Expired"
                    }
                    // Green marks an active plan and the secondary text colour marks none,
                    // matching the null test on daysLeft.
                    Text(
                        text = planStatus,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (daysLeft != null) ExecuteGreen else TextSecondary
                    )
                }
                Column(
                    horizontalAlignment = Alignment.End
                ) {
                    // The role match is an exact string comparison, so only "admin" gets the gold
                    // styling. Any other value, including a different case, gets the navy and cyan
                    // badge.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = if (user.role == "admin") GoldBackground else NavyCard,
                        border = BorderStroke(
                            0.5.dp,
                            if (user.role == "admin") GoldAccentLight else AccentCyanLight
                        ),
                        content = roleBadgeContent(user)
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // The label and its colour both come from user.active, so the two always
                    // agree.
                    Text(
                        text = if (user.active) "ACTIVE" else "DISABLED",
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (user.active) ExecuteGreen else StatusRejected
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            Divider(thickness = 0.5.dp, color = NavyBorder)
            Spacer(modifier = Modifier.height(8.dp))

            // Plan switch
            if (user.role != "admin") {
                // The premium row is shown only for users whose role is not "admin".
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This repeats the expiry test against a fresh clock reading. It uses the same
                    // rule as daysLeft being non-null above.
                    val isPlanActive = user.planExpiryAt > System.currentTimeMillis()
                    Text(
                        text = if (isPlanActive) "Premium: ACTIVE" else "Premium: OFF",
                        modifier = Modifier.weight(1f),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (isPlanActive) ExecuteGreen else StatusRejected
                    )
                    // A new handler is built whenever one of the listed keys changes. userForPlan
                    // and isOperating are not keys, so the handler keeps the holder instances it
                    // captured at build time.
                    val onPlanToggle = remember(user, coroutineScope, planRepo, configRepo, currentUser, context) {
                        PlanToggleHandler(
                            user = user,
                            coroutineScope = coroutineScope,
                            userForPlan = userForPlan,
                            isOperating = isOperating,
                            planRepo = planRepo,
                            configRepo = configRepo,
                            context = context,
                            currentUser = currentUser
                        )
                    }
                    // checked is derived from the user's expiry, not from local state. After a
                    // toggle, the switch moves only once the card receives an updated user. While
                    // isOperating is true the switch is disabled, which blocks repeat toggles.
                    Switch(
                        checked = isPlanActive,
                        onCheckedChange = onPlanToggle,
                        enabled = !isOperating.value
                    )
                }
            }

            // Actions
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The active-toggle handler is remembered against the same dependency set as
                // delete, so both rebuild together when the user changes.
                val onToggleActive = remember(coroutineScope, authRepo, user, configRepo, context, currentUser) {
                    ToggleUserActiveAction(
                        coroutineScope = coroutineScope,
                        authRepo = authRepo,
                        user = user,
                        configRepo = configRepo,
                        context = context,
                        currentUser = currentUser
                    )
                }
                // The button label is composed from the user, so its text can follow the current
                // active flag.
                TextButton(
                    onClick = onToggleActive,
                    content = { ToggleUserActiveButtonLabel(user = user) }
                )

                // The remove handler gets its own remembered instance, kept separate from the
                // toggle handler.
                val onDeleteAction = remember(user, coroutineScope, authRepo, configRepo, context, currentUser) {
                    DeleteUserAction(
                        user = user,
                        coroutineScope = coroutineScope,
                        authRepo = authRepo,
                        configRepo = configRepo,
                        context = context,
                        currentUser = currentUser
                    )
                }
                TextButton(
                    onClick = onDeleteAction,
                    content = { RemoveUserButtonLabel(user = user) }
                )
            }

            // Secondary Actions
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Only user is a key here. The balance holders are captured when the handler is
                // first built for that user.
                val onBalance = remember(user) {
                    OpenBalanceDialogAction(
                        user = user,
                        userForBalance = userForBalance,
                        balanceAmountInput = balanceAmountInput
                    )
                }
                // The three secondary buttons take their label lambdas from UserCardButtonLabels
                // instead of building them inline.
                TextButton(
                    onClick = onBalance,
                    content = UserCardButtonLabels.balanceButtonLabel
                )

                // The plan dialog action receives the same userForPlan holder that is also passed
                // to the switch's handler.
                val onPlan = remember(user) {
                    OpenPlanDialogAction(
                        user = user,
                        userForPlan = userForPlan
                    )
                }
                TextButton(
                    onClick = onPlan,
                    content = UserCardButtonLabels.planButtonLabel
                )

                // The manage action pairs the user with userForManage, the last of the
                // caller-owned selection holders.
                val onManage = remember(user) {
                    OpenManageDialogAction(
                        user = user,
                        userForManage = userForManage
                    )
                }
                TextButton(
                    onClick = onManage,
                    content = UserCardButtonLabels.manageButtonLabel
                )
            }
        }
    }
}
