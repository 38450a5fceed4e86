package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.UserDto
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.PaymentRepository
import com.example.data.repositories.PlanRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.StatusRejected
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Admin list of all accounts: balance, plan, enable/disable, role and removal. */
@Composable
fun AdminUsersScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit,
    isAdmin: Boolean
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val authRepo = remember { AuthRepository() }
    val planRepo = remember { PlanRepository() }
    val paymentRepo = remember { PaymentRepository() }
    val configRepo = remember { ConfigRepository() }
    val currentUser = sessionViewModel.currentUser.collectAsState()
    val users by remember { authRepo.observeAllUsers() }.collectAsState(initial = emptyList())
    val plans by remember { planRepo.observePlans() }.collectAsState(initial = emptyList())
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy", Locale.getDefault()) }
    val isOperating = remember { mutableStateOf(false) }
    val userForPlan = remember { mutableStateOf<UserDto?>(null) }
    val userForBalance = remember { mutableStateOf<UserDto?>(null) }
    val balanceAmountInput = remember { mutableStateOf("") }
    val userForManage = remember { mutableStateOf<UserDto?>(null) }
    val confirmRevokeLegacy = remember { mutableStateOf(false) }
    val shownUsers = users.filter { !it.removed }

    Scaffold(
        topBar = { AppTopBar("Users (${shownUsers.size})", true, onNavigateBack) },
        containerColor = navyBackground
    ) { padding ->
        if (!isAdmin) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("Admin only", color = textSecondary)
            }
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                OutlinedButton(onClick = { confirmRevokeLegacy.value = true }, enabled = !isOperating.value) {
                    Text("Revoke Legacy VIP")
                }
            }
            items(shownUsers, key = { it.userId }) { user ->
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = navySurface)) {
                    UserCardContent(
                        user, dateFormat, coroutineScope, planRepo, configRepo, currentUser, context, isOperating,
                        userForPlan, authRepo, userForBalance, balanceAmountInput, userForManage
                    )(this)
                }
            }
        }
    }

    userForBalance.value?.let { user ->
        AlertDialog(
            onDismissRequest = { userForBalance.value = null },
            title = { Text("Add Balance: ${user.name}") },
            text = {
                OutlinedTextField(
                    value = balanceAmountInput.value,
                    onValueChange = { balanceAmountInput.value = it.filter { c -> c.isDigit() || c == '.' } },
                    label = { Text("Amount (৳)") },
                    singleLine = true
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        val amount = balanceAmountInput.value.toDoubleOrNull() ?: return@Button
                        isOperating.value = true
                        coroutineScope.launch {
                            addBalanceAction(paymentRepo, user, amount, configRepo, context, currentUser, isOperating, userForBalance)
                        }
                    },
                    enabled = !isOperating.value
                ) { Text("Add") }
            },
            dismissButton = { TextButton(onClick = { userForBalance.value = null }) { Text("Cancel") } },
            containerColor = navySurface
        )
    }

    userForPlan.value?.let { user ->
        AlertDialog(
            onDismissRequest = { userForPlan.value = null },
            title = { Text("Assign Plan: ${user.name}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (plans.isEmpty()) Text("No plans", color = textSecondary)
                    plans.filter { it.active }.forEach { plan ->
                        OutlinedButton(
                            onClick = {
                                isOperating.value = true
                                coroutineScope.launch {
                                    assignPlanAction(planRepo, user, plan, configRepo, context, isOperating, currentUser, userForPlan)
                                }
                            },
                            enabled = !isOperating.value,
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("${plan.name} • ${plan.durationDays} দিন") }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { userForPlan.value = null }) { Text("Cancel") } },
            containerColor = navySurface
        )
    }

    userForManage.value?.let { user ->
        val newRole = if (user.role == "admin") "user" else "admin"
        AlertDialog(
            onDismissRequest = { userForManage.value = null },
            title = { Text("Manage: ${user.name}") },
            text = { Text("${user.email}\nRole: ${user.role}", color = textSecondary) },
            confirmButton = {
                Button(onClick = {
                    coroutineScope.launch {
                        val res = authRepo.setUserRole(user.userId, newRole)
                        if (res.isSuccess) {
                            configRepo.logAdminAction(currentUser.value?.userId ?: "admin", "SET_ROLE", user.userId, "Set role of ${user.name} to $newRole")
                            userForManage.value = null
                        }
                        Toast.makeText(context, res.exceptionOrNull()?.message ?: "Role: $newRole", Toast.LENGTH_SHORT).show()
                    }
                }) { Text(if (newRole == "admin") "Make Admin" else "Make User") }
            },
            dismissButton = { TextButton(onClick = { userForManage.value = null }) { Text("Close") } },
            containerColor = navySurface
        )
    }

    if (confirmRevokeLegacy.value) {
        AlertDialog(
            onDismissRequest = { confirmRevokeLegacy.value = false },
            title = { Text("Revoke Legacy VIP") },
            text = { Text("সব Legacy VIP plan বাতিল হবে।", color = textSecondary) },
            confirmButton = {
                Button(onClick = {
                    isOperating.value = true
                    coroutineScope.launch {
                        revokeLegacyPlansAction(planRepo, context, isOperating, confirmRevokeLegacy, configRepo, currentUser)
                    }
                }, enabled = !isOperating.value) { Text("Revoke") }
            },
            dismissButton = { TextButton(onClick = { confirmRevokeLegacy.value = false }) { Text("Cancel") } },
            containerColor = navySurface
        )
    }
}

/** Role badge shown in the user card's corner. */
internal fun roleBadgeContent(user: UserDto): @Composable () -> Unit = {
    Text(
        user.role.uppercase(),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = TextPrimary,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}

/** Switch on opens the plan dialog for the user; switch off removes the user's plan. */
internal class PlanToggleHandler(
    private val user: UserDto,
    private val coroutineScope: CoroutineScope,
    private val userForPlan: MutableState<UserDto?>,
    private val isOperating: MutableState<Boolean>,
    private val planRepo: PlanRepository,
    private val configRepo: ConfigRepository,
    private val context: Context,
    private val currentUser: State<UserDto?>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) {
            userForPlan.value = user
            return
        }
        isOperating.value = true
        coroutineScope.launch {
            val res = planRepo.adminRemovePlan(user.userId)
            isOperating.value = false
            if (res.isSuccess) {
                configRepo.logAdminAction(currentUser.value?.userId ?: "admin", "REMOVE_PLAN", user.userId, "Removed plan of ${user.name}")
            }
            Toast.makeText(context, res.exceptionOrNull()?.message ?: "Plan removed", Toast.LENGTH_SHORT).show()
        }
    }
}

/** Enables a disabled account or disables an active one. */
internal class ToggleUserActiveAction(
    private val coroutineScope: CoroutineScope,
    private val authRepo: AuthRepository,
    private val user: UserDto,
    private val configRepo: ConfigRepository,
    private val context: Context,
    private val currentUser: State<UserDto?>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            val res = authRepo.toggleUserActive(user.userId, user.active)
            if (res.isSuccess) {
                val action = if (user.active) "DISABLE_USER" else "ENABLE_USER"
                configRepo.logAdminAction(currentUser.value?.userId ?: "admin", action, user.userId, "$action ${user.email}")
            }
            Toast.makeText(context, res.exceptionOrNull()?.message ?: if (user.active) "User disabled" else "User enabled", Toast.LENGTH_SHORT).show()
        }
    }
}

/** Marks the account removed. */
internal class DeleteUserAction(
    private val user: UserDto,
    private val coroutineScope: CoroutineScope,
    private val authRepo: AuthRepository,
    private val configRepo: ConfigRepository,
    private val context: Context,
    private val currentUser: State<UserDto?>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            val res = authRepo.adminRemoveUser(user.userId)
            if (res.isSuccess) {
                configRepo.logAdminAction(currentUser.value?.userId ?: "admin", "REMOVE_USER", user.userId, "Removed ${user.email}")
            }
            Toast.makeText(context, res.exceptionOrNull()?.message ?: "User removed", Toast.LENGTH_SHORT).show()
        }
    }
}

@Composable
internal fun ToggleUserActiveButtonLabel(user: UserDto) {
    Text(if (user.active) "Disable" else "Enable")
}

@Composable
internal fun RemoveUserButtonLabel(user: UserDto) {
    Text("Remove", color = StatusRejected)
}

/** Fixed labels of the user card's secondary buttons. */
internal object UserCardButtonLabels {
    val balanceButtonLabel: @Composable RowScope.() -> Unit = { Text("Balance") }
    val planButtonLabel: @Composable RowScope.() -> Unit = { Text("Plan") }
    val manageButtonLabel: @Composable RowScope.() -> Unit = { Text("Manage") }
}
