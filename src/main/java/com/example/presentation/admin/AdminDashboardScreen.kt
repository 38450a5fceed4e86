/*
 * Builds the admin home screen. It observes users, payments, phone companies, top-up orders and
 * support tickets from repositories as Compose state and derives counts from them. It then draws a
 * horizontally scrolling row of stat cards above a two-column grid of module cards. Every card
 * click hands a route string to onNavigateToRoute, and the top bar's back action calls
 * onNavigateBack. Each observed list starts empty, so all counts show zero until its flow first
 * emits. A one-time effect asks FirebaseManager to seed initial data.
 */
package com.example.presentation.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Announcement
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.DisplaySettings
import androidx.compose.material.icons.filled.ElectricBolt
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.ToggleOn
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.ViewCarousel
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.core.navigation.Screen
import com.example.data.firebase.FirebaseManager
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.ContentRepository
import com.example.data.repositories.PaymentRepository
import com.example.data.repositories.SensivityRepository
import com.example.data.repositories.TopUpRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.accentCyanGlow
import com.example.ui.theme.accentCyanLight
import com.example.ui.theme.executeGreen
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.goldAccent
import com.example.ui.theme.goldAccentLight
import com.example.ui.theme.islamicGreenDeep
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navyBorder
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

import java.util.Calendar

/**
 * Entry composable for the admin panel. It keeps no state beyond the remembered repositories and
 * the values derived from them, and all navigation goes out through the two callbacks.
 */
@Composable
fun AdminDashboardScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateToRoute: (String) -> Unit,
    onNavigateBack: () -> Unit
) {
    // The repositories are wrapped in remember so that the same instances survive recomposition;
    // without it, each recomposition would construct fresh repositories.
    val authRepo = remember { AuthRepository() }
    val paymentRepo = remember { PaymentRepository() }
    val sensivityRepo = remember { SensivityRepository() }
    // Every collectAsState here starts from emptyList(), so the first frame shows zeros until the
    // flows emit.
    val allUsers by authRepo.observeAllUsers().collectAsState(initial = emptyList())
    val allPayments by paymentRepo.observeAllPayments().collectAsState(initial = emptyList())
    val companies by sensivityRepo.observeCompanies().collectAsState(initial = emptyList())
    // Wrapping the observe call in remember keeps the same flow object across recompositions, so
    // collectAsState keeps one collection running instead of restarting it with a new flow each
    // time.
    val topUpOrders by remember { TopUpRepository().observeAllTopUpOrders() }.collectAsState(initial = emptyList())
    val tickets by remember { ContentRepository().observeAllTickets() }.collectAsState(initial = emptyList())
    // Recounted only when the payments list changes. The match is exact and case-sensitive, so
    // only status "pending" counts.
    val pendingPaymentsCount = remember(allPayments) { allPayments.count { it.status == "pending" } }
    // A user counts as VIP when their role is not "admin" and planExpiryAt lies after the current
    // time. For example, with now at 1000, expiry 1500 counts while 0 or 900 does not. The clock
    // is read only when allUsers changes, so a plan that lapses while the list stays unchanged is
    // still counted until the next emission.
    val vipActiveCount = remember(allUsers) {
        val nowMs = System.currentTimeMillis()
        allUsers.count { it.role != "admin" && it.planExpiryAt > nowMs }
    }

    // Keyed on Unit, this runs once when the screen enters composition and is not repeated on
    // recomposition. It runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) {
        FirebaseManager.seedInitialDataIfEmpty()
    }

    // Recomputed on every recomposition because it is not remembered. The same "open" filter is
    // repeated for the Support Requests stat below.
    val openTicketCount = tickets.count { it.status == "open" }

    // Rebuilt on every recomposition so that subtitles and colours follow the latest counts. List
    // order is grid order, filled row by row across two columns, so entries 0 and 1 form the first
    // row. The Payments and Support Tickets tiles switch to the gold colour only when their count
    // is above zero.
    val adminMenuItems = listOf(
        AdminMenuItem("Payments", "$pendingPaymentsCount Pending", Icons.Default.Payments, if (pendingPaymentsCount > 0) goldAccentLight else accentCyanLight, Screen.AdminPayments.route),
        AdminMenuItem("Users", "${allUsers.size} Accounts", Icons.Default.People, accentCyanLight, Screen.AdminUsers.route),
        AdminMenuItem("Payment Methods", "bKash, Nagad, etc.", Icons.Default.AccountBalanceWallet, accentCyanLight, Screen.AdminPaymentMethods.route),
        AdminMenuItem("Auto Pay Gateway", "OI PAY & Brand Key", Icons.Default.ElectricBolt, gamingBluePrimary, Screen.AdminAutoPayGateway.route),
        AdminMenuItem("Detected Devices", "Auto Hardware Specs", Icons.Default.PhoneAndroid, gamingBluePrimary, Screen.AdminUserDevices.route),
        AdminMenuItem("Sensitivity Presets", "Presets & DPI", Icons.Default.Tune, accentCyanLight, Screen.AdminConfigs.route),
        AdminMenuItem("Dynamic Settings", "Parameters", Icons.Default.DisplaySettings, gamingBluePrimary, Screen.AdminSettings.route),
        AdminMenuItem("Brands", "Phone companies", Icons.Default.Business, accentCyanLight, Screen.AdminCompanies.route),
        AdminMenuItem("Phone Models", "Models per brand", Icons.Default.Smartphone, gamingBluePrimary, Screen.AdminModels.route),
        AdminMenuItem("Tournament Videos", "Video System", Icons.Default.SmartDisplay, gamingBluePrimary, Screen.AdminVideos.route),
        AdminMenuItem("Notices & Rules", "Safety Notice", Icons.Default.Campaign, gamingBluePrimary, Screen.AdminNotices.route),
        AdminMenuItem("Official Notice", "Rotating Home Banner", Icons.Default.Announcement, gamingBluePrimary, Screen.AdminAnnouncements.route),
        AdminMenuItem("Gadgets Shop", "Manage Products", Icons.Default.Storefront, accentCyanLight, Screen.AdminShop.route),
        AdminMenuItem("Shop Orders", "Approve & Deliver", Icons.Default.LocalShipping, goldAccentLight, Screen.AdminShopOrders.route),
        AdminMenuItem("Zikir Images", "Upload & Manage", Icons.Default.PhotoLibrary, accentCyanLight, Screen.AdminZikir.route),
        AdminMenuItem("Subscription Plans", "Duration & Price", Icons.Default.WorkspacePremium, goldAccentLight, Screen.AdminPlans.route),
        AdminMenuItem("VIP Active Users", "$vipActiveCount VIP • Gmail list", Icons.Default.Verified, executeGreen, Screen.AdminVipUsers.route),
        AdminMenuItem("Promo & Referral", "Codes, Discount, Sales", Icons.Default.LocalOffer, goldAccentLight, Screen.AdminPromo.route),
        AdminMenuItem("Premium Features", "Free / Premium / ON-OFF", Icons.Default.ToggleOn, gamingBluePrimary, Screen.AdminPremiumFeatures.route),
        AdminMenuItem("Home Banners", "Promotion slider", Icons.Default.ViewCarousel, Color(0xFFDB2777), Screen.AdminBanners.route),
        AdminMenuItem("Home Cards", "Service cards", Icons.Default.Dashboard, gamingBluePrimary, Screen.AdminHomeCards.route),
        AdminMenuItem("Notifications", "Send to users", Icons.Default.NotificationsActive, goldAccentLight, Screen.AdminNotifications.route),
        AdminMenuItem("Support Tickets", "$openTicketCount open", Icons.Default.SupportAgent, if (openTicketCount > 0) goldAccentLight else accentCyanLight, Screen.AdminTickets.route),
        AdminMenuItem("Islamic Content", "Dua, Video, Prayer", Icons.Default.Mosque, islamicGreenDeep, Screen.AdminIslamic.route),
        AdminMenuItem("Sensitivity Price", "Legacy VIP Unlock Fee", Icons.Default.AttachMoney, goldAccentLight, Screen.AdminPricing.route),
        AdminMenuItem("Top Up Packages", "Manage Packages", Icons.Default.Diamond, gamingBluePrimary, Screen.AdminTopUp.route),
        AdminMenuItem("Top-Up Orders", "Deliver Diamonds", Icons.Default.LocalShipping, gamingBluePrimary, Screen.AdminTopUpOrders.route),
        AdminMenuItem("Support Links", "Telegram & WhatsApp", Icons.Default.SupportAgent, accentCyanLight, Screen.AdminSupport.route),
        AdminMenuItem("Audit Logs", "History & Actions", Icons.Default.History, accentCyanLight, Screen.AdminLogs.route),
        AdminMenuItem("Data Management", "Export / Import / Clear", Icons.Default.DeleteForever, statusRejected, Screen.AdminDataManagement.route)
    )

    // The Scaffold's content padding is applied first so the column starts below the top bar, and
    // 20 dp of side margin is added on top of it.
    Scaffold(
        topBar = {
            AppTopBar(
                title = "Admin Control Panel",
                showBack = true,
                onBack = onNavigateBack
            )
        },
        containerColor = navyBackground
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(14.dp))

            // Holds local midnight in the device's default time zone: hour, minute and second are
            // zeroed while milliseconds keep their current value. The value is remembered without
            // a key, so it stays on the day the screen was first composed and does not advance
            // past midnight while the screen is shown.
            val todayStartMs = remember {
                Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }.timeInMillis
            }
            // Refreshed only when allUsers changes. It is the upper bound for the Expired Users
            // stat, where planExpiryAt must fall in 1..nowMs. An expiry of 0 never counts, and
            // with now at 1000 an expiry of 500 counts.
            val nowMs = remember(allUsers) { System.currentTimeMillis() }
            // Users flagged removed are left out of every stat card except Premium Users, which
            // reuses vipActiveCount. The Users menu tile uses allUsers.size, so the two totals can
            // differ. Today's Active compares lastActiveAt with todayStartMs.
            val nonRemovedUsers = allUsers.filter { !it.removed }
            // Each entry: (label, value, color) to the route opened on click
            val analyticsStats = listOf(
                Triple("Total Users", nonRemovedUsers.size.toString(), accentCyanGlow) to Screen.AdminUsers.route,
                Triple("Active Users", nonRemovedUsers.count { it.active }.toString(), gamingBluePrimary) to Screen.AdminUsers.route,
                Triple("Premium Users", vipActiveCount.toString(), executeGreen) to Screen.AdminVipUsers.route,
                Triple("Expired Users", nonRemovedUsers.count { it.planExpiryAt in 1L..nowMs }.toString(), statusRejected) to Screen.AdminUsers.route,
                Triple("Today's Active", nonRemovedUsers.count { it.lastActiveAt >= todayStartMs }.toString(), Color(0xFF7C3AED)) to Screen.AdminUsers.route,
                Triple("Top-up Orders", "${topUpOrders.count { it.status == "pending" || it.status == "processing" }} / ${topUpOrders.size}", Color(0xFF0891B2)) to Screen.AdminTopUpOrders.route,
                Triple("Support Requests", tickets.count { it.status == "open" }.toString(), goldAccent) to Screen.AdminTickets.route,
                Triple("Pending Payments", pendingPaymentsCount.toString(), if (pendingPaymentsCount > 0) goldAccentLight else textSecondary) to Screen.AdminPayments.route
            )

            // Horizontal stat cards
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each entry is destructured twice: the Pair gives the stat and its route, then
                // the Triple gives label, value and colour. Top-up Orders shows "active / total",
                // where active means status "pending" or "processing". For example, 3 pending, 1
                // processing and 10 orders in all show as "4 / 10".
                analyticsStats.forEach { (stat, route) ->
                    val (label, value, valueColor) = stat
                    // Cards have a fixed 132 dp width, so eight of them overflow most screens. The
                    // Row's horizontalScroll lets the user reach the rest instead of squeezing
                    // them.
                    Card(
                        onClick = { onNavigateToRoute(route) },
                        modifier = Modifier.width(132.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = navySurface),
                        border = BorderStroke(1.dp, navyBorder)
                    ) {
                        // Inner padding keeps the label and value off the card's 1 dp border.
                        Column(modifier = Modifier.padding(14.dp)) {
                            Text(label, color = textSecondary, fontSize = 12.sp, maxLines = 1)
                            Spacer(modifier = Modifier.height(4.dp))
                            // Limited to one line in the fixed-width card, so a long value such as
                            // a large "active / total" pair is cut off rather than wrapped.
                            Text(value, color = valueColor, fontSize = 22.sp, fontWeight = FontWeight.Black, maxLines = 1)
                        }
                    }
                }
            }

            // Separates the stat row from the module grid header.
            Spacer(modifier = Modifier.height(20.dp))
            Text("Management Modules", color = accentCyanLight, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
            Spacer(modifier = Modifier.height(12.dp))

            // Placed last in the Column, the grid's fillMaxSize takes only the height left after
            // the stats and header. The grid scrolls on its own while everything above it stays in
            // place. The bottom content padding keeps the last row clear of the screen edge.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(bottom = 24.dp)
            ) {
                // Items are identified by position only, so reordering adminMenuItems moves state
                // with the slot, not with the item.
                items(adminMenuItems) { item ->
                    Card(
                        onClick = { onNavigateToRoute(item.route) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = navySurface),
                        border = BorderStroke(1.dp, navyBorder)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // A 38 dp circle filled with the item's colour at 10% alpha sits
                            // behind the 20 dp icon tinted with the full colour, which ties each
                            // tile's badge to its colour from adminMenuItems.
                            Box(
                                modifier = Modifier
                                    .size(38.dp)
                                    .clip(CircleShape)
                                    .background(item.color.copy(alpha = 0.1f)),
                                contentAlignment = Alignment.Center
                            ) {
                                // The tile title doubles as the icon's content description, so
                                // screen readers announce the module name.
                                Icon(item.icon, contentDescription = item.title, tint = item.color, modifier = Modifier.size(20.dp))
                            }
                            Spacer(modifier = Modifier.height(12.dp))
                            // The title is not limited in lines, so long titles wrap and can make
                            // that grid row taller.
                            Text(item.title, color = textPrimary, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold))
                            // The subtitle stays on one line, so dynamic counts such as
                            // "$vipActiveCount VIP • Gmail list" are truncated on narrow tiles.
                            Text(item.subtitle, color = textSecondary, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}
