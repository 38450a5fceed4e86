/*
 * Builds the home screen with Jetpack Compose. It shows a gradient header with the greeting, theme
 * and notification buttons and a plan-and-balance card. Below that come device and service status
 * pills, a banner or notice strip, three grids of service cards, optional tournament videos and a
 * safety notice. HomeScreen collects the session user and several repository and service flows as
 * Compose state. A one-time effect updates a `now` timestamp every second, so plan status and
 * countdowns recompose while the screen is open. The fixed defaultHomeServices list is merged with
 * remote card overrides, styled through a key-to-visual map and split into sections by key sets,
 * so a service key must appear in the list, the visual map, the route switch and the section sets
 * alike.
 */
package com.example.presentation.home

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.OndemandVideo
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.VolunteerActivism
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.navigation.Screen
import com.example.core.system.DeviceInfo
import com.example.core.system.ShizukuManager
import com.example.core.system.ShizukuStatus
import com.example.data.models.HomeCardDto
import com.example.data.models.NoticeDto
import com.example.data.models.PremiumFeaturesDto
import com.example.data.repositories.ConfigRepository
import com.example.data.repositories.ContentRepository
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AdminNoticeBanner
import com.example.presentation.common.AppBottomNavigationBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.BannerSlider
import com.example.presentation.common.OfflineBanner
import com.example.presentation.common.OnlineStatusChip
import com.example.presentation.common.PremiumFeatureDialog
import com.example.presentation.common.SectionHeader
import com.example.presentation.common.ServiceGrid
import com.example.presentation.common.ServiceItem
import com.example.presentation.common.StatusPill
import com.example.presentation.sensihub.formatCountdown
import com.example.presentation.sensihub.hasPremiumAccess
import com.example.presentation.support.rememberUnreadCount
import com.example.service.FloatingOverlayService
import com.example.ui.theme.AppThemeState
import com.example.ui.theme.executeGreen
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.goldAccent
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navyBorder
import com.example.ui.theme.navySurface
import com.example.ui.theme.statusRejected
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Default set of home cards. Each entry's position in this list becomes its sortOrder (0 for
 * auto_sensitivity through 9 for profile) when no remote override exists for its key. Every key
 * here also needs an entry in serviceVisuals inside HomeScreen, because getValue there throws
 * NoSuchElementException for a missing key. It also needs a branch in route, or its card does
 * nothing when tapped.
 */
val defaultHomeServices = listOf(
    HomeService("auto_sensitivity", "AUTO SENSITIVITY", "Automatically optimize supported sensitivity settings."),
    HomeService("topup", "TOP UP", "Diamond and gaming top-up service."),
    HomeService("gadgets", "GADGETS SHOP", "Gaming accessories and gadgets."),
    HomeService("zikir", "ZIKIR", "Digital Zikir and Tasbih."),
    HomeService("prayer", "PRAYER TIMES", "Daily Salah time and notifications."),
    HomeService("quran", "AL-QURAN", "Read Quran and access Islamic content."),
    HomeService("dua", "DUA & ZIKIR", "Daily Dua and Zikir collection."),
    HomeService("islamic_video", "ISLAMIC VIDEO", "Islamic videos and educational content."),
    HomeService("support", "SUPPORT", "Contact support."),
    HomeService("profile", "PROFILE", "Account, plan and device information.")
)

// === MAIN HOME SCREEN ===
@Composable
fun HomeScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateToRoute: (String) -> Unit
) {
    // The context is read once and reused to read RAM figures, to save the theme choice and to
    // launch video links from card clicks.
    val context = LocalContext.current
    // Null when nobody is signed in. Every use below goes through safe calls, so a null user shows
    // the name "Gamer", a zero balance, no admin rights and a plan expiry of 0.
    val currentUser by sessionViewModel.currentUser.collectAsState()
    // The repositories are remembered, so the same instances survive the once-per-second
    // recompositions caused by the clock effect below.
    val configRepo = remember { ConfigRepository() }
    val contentRepo = remember { ContentRepository() }
    // Each collected flow starts from an empty default (a blank NoticeDto or an empty list). The
    // screen renders at once and fills in when the first real value arrives.
    val noticeData by configRepo.observeNotice().collectAsState(initial = NoticeDto())
    val adminNotices by configRepo.observeOfficialNotices().collectAsState(initial = emptyList())
    val tournamentVideos by configRepo.observeTournamentVideos().collectAsState(initial = emptyList())
    // The flow object itself is wrapped in remember. The collector keeps the same flow across
    // recompositions instead of getting a newly built one on each tick.
    val banners by remember { contentRepo.observeBanners() }.collectAsState(initial = emptyList())
    val homeCardOverrides by remember { contentRepo.observeHomeCards() }.collectAsState(initial = emptyList())
    val premiumFeatures by remember { PromoRepository().observePremiumFeatures() }
        .collectAsState(initial = PremiumFeaturesDto())

    // Services state
    val shizukuStatus by ShizukuManager.status.collectAsState()
    // Shared state flows exposed by FloatingOverlayService. Together they pick the text and accent
    // colour of the Optimization pill further down.
    val hudActive by FloatingOverlayService.hudActive.collectAsState()
    val cursorActive by FloatingOverlayService.cursorActive.collectAsState()
    // Drives the notification badge: the badge is hidden at 0, and counts above 99 are shortened.
    val unreadCount = rememberUnreadCount(currentUser)

    // Current time, refreshed every second for plan countdowns
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }

    // Keyed on Unit, so it starts once when HomeScreen enters the composition and is cancelled
    // when it leaves. Shizuku status is refreshed first, then the loop sets now every 1000 ms.
    // Each tick recomposes the screen, which keeps the countdown, isPremium and the active/expired
    // checks current without any other trigger.
    LaunchedEffect(Unit) {
        ShizukuManager.refresh()
        while (true) {
            delay(1000L)
            now = System.currentTimeMillis()
        }
    }

    // Device health values
    val deviceSpec = remember { DeviceInfo.spec() }
    // Device spec and RAM are read once and remembered. The RAM percentage shown stays at its
    // first reading and does not follow the one-second clock.
    val ramInfo = remember { DeviceInfo.ram(context) }

    // Recomputed on every tick from the user, the promo features and the current time. The
    // auto-sensitivity lock can therefore change while the screen stays open.
    val isPremium = hasPremiumAccess(currentUser, premiumFeatures, now)
    // A missing user or a missing expiry becomes 0, which the checks below treat as having no plan
    // at all.
    val planExpiry = currentUser?.planExpiryAt ?: 0L
    // The range starts at 1, so an expiry of 0 never counts as expired. With now = 1000: expiry 0
    // is neither expired nor active, 500 and 1000 are expired, and 1500 is active (planExpiry >
    // now) with 500 ms left.
    val isPlanExpired = planExpiry in 1L..now
    // Holds the feature name for the premium dialog at the end of this function, and null hides
    // the dialog. Both the upgrade and the dismiss callbacks reset it to null; upgrade also
    // navigates to Plans.
    var showPremiumDialogFor by remember { mutableStateOf<String?>(null) }

    // Icon and two-colour gradient for each service key. The map covers exactly the ten keys of
    // defaultHomeServices, and getValue in the item builder relies on that.
    val serviceVisuals = mapOf<String, Pair<ImageVector, List<Color>>>(
        "auto_sensitivity" to (Icons.Default.GpsFixed to listOf(Color(0xFF3B82F6), Color(0xFF1E3A8A))),
        "topup" to (Icons.Default.Diamond to listOf(Color(0xFF22D3EE), Color(0xFF0E7490))),
        "gadgets" to (Icons.Default.ShoppingBag to listOf(Color(0xFFF472B6), Color(0xFFBE185D))),
        "zikir" to (Icons.Default.TouchApp to listOf(Color(0xFF34D399), Color(0xFF047857))),
        "prayer" to (Icons.Default.Mosque to listOf(Color(0xFF14B8A6), Color(0xFF0F766E))),
        "quran" to (Icons.Default.MenuBook to listOf(Color(0xFF10B981), Color(0xFF065F46))),
        "dua" to (Icons.Default.VolunteerActivism to listOf(Color(0xFF2DD4BF), Color(0xFF115E59))),
        "islamic_video" to (Icons.Default.OndemandVideo to listOf(Color(0xFF4ADE80), Color(0xFF166534))),
        "support" to (Icons.Default.SupportAgent to listOf(Color(0xFF818CF8), Color(0xFF4338CA))),
        "profile" to (Icons.Default.AccountCircle to listOf(Color(0xFF94A3B8), Color(0xFF334155)))
    )

    // Returns a click handler instead of navigating at once, so each ServiceItem holds a lambda
    // bound to its own key. A key with no branch gets a handler that does nothing. Keys do not
    // always match screen names: "zikir" opens Tasbih and "auto_sensitivity" opens SensiHub.
    fun route(key: String): () -> Unit = {
        when (key) {
            "islamic_video" -> onNavigateToRoute(Screen.IslamicVideos.route)
            "support" -> onNavigateToRoute(Screen.Support.route)
            "prayer" -> onNavigateToRoute(Screen.PrayerTimes.route)
            "profile" -> onNavigateToRoute(Screen.Profile.route)
            "gadgets" -> onNavigateToRoute(Screen.GadgetsShop.route)
            "dua" -> onNavigateToRoute(Screen.Dua.route)
            "quran" -> onNavigateToRoute(Screen.Quran.route)
            "topup" -> onNavigateToRoute(Screen.TopUp.route)
            "zikir" -> onNavigateToRoute(Screen.Tasbih.route)
            "auto_sensitivity" -> onNavigateToRoute(Screen.SensiHub.route)
        }
    }

    // Overrides are indexed by key. If several overrides share a key, associateBy keeps the last
    // one. Overrides whose key is not a default service are ignored, because only the defaults are
    // looked up.
    val overrideMap = homeCardOverrides.associateBy { it.key }
    // Pairs each default with its override, or with a fallback HomeCardDto that carries the list
    // index as sortOrder. Cards whose DTO is not visible are dropped, then the rest are ordered by
    // sortOrder. sortedBy is stable, so ties keep the default order: an override giving zikir
    // sortOrder 0 ties with auto_sensitivity's fallback 0, and zikir still comes second.
    val updatedCards = defaultHomeServices.mapIndexed { index, def ->
        def to (overrideMap[def.key] ?: HomeCardDto(key = def.key, sortOrder = index))
    }.filter { it.second.visible }
        .sortedBy { it.second.sortOrder }

    // Builds one ServiceItem per visible card. Title and description come from the override unless
    // blank, in which case the default text is used; the badge always comes from the override or
    // fallback DTO. Only the auto_sensitivity card is premium-gated: premiumLocked is true for it
    // exactly when isPremium is false.
    val items = updatedCards.map { (def, override) ->
        val style = serviceVisuals.getValue(def.key)
        ServiceItem(
            key = def.key,
            title = override.title.ifBlank { def.title },
            description = override.description.ifBlank { def.description },
            icon = style.first,
            gradientColors = style.second,
            onClick = route(def.key),
            requiresPremium = (def.key == "auto_sensitivity" && isPremium),
            premiumLocked = (def.key == "auto_sensitivity" && !isPremium),
            badge = override.badge,
            if (def.key == "zikir") ({
                // Only the zikir card gets this small white touch icon as extra content; every
                // other card passes null.
                Icon(
                    Icons.Default.TouchApp,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(14.dp)
                )
            }) else null
        )
    }

    // These key sets split the items into the three service sections. Any key in neither set falls
    // into Account & Help, which for the default list means support and profile.
    val gamingKeys = setOf("auto_sensitivity", "topup", "gadgets")
    val islamicKeys = setOf("zikir", "prayer", "quran", "dua", "islamic_video")

    // The bottom bar marks Home as the current route and gets admin rights only when the role
    // equals the exact string "admin". Content insets are zeroed so the layout draws edge to edge;
    // the header adds its own status-bar padding instead.
    Scaffold(
        bottomBar = {
            AppBottomNavigationBar(
                currentRoute = Screen.Home.route,
                isAdmin = currentUser?.role == "admin",
                onNavigate = onNavigateToRoute
            )
        },
        containerColor = navyBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            // === HEADER GRADIENT TOP SECTION ===
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.linearGradient(
                            colors = listOf(Color(0xFF0B1B4D), gamingBluePrimary, Color(0xFF4C1D95))
                        )
                    )
                    .statusBarsPadding()
                    .padding(horizontal = 18.dp, vertical = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Header stack, top to bottom: the greeting row, the welcome line, the plan and
                // balance card, then the two shortcut buttons, all over the gradient set on the
                // enclosing Box.
                Column {
                    // 1st row: logo, greeting, action buttons
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Logo
                        Box(
                            modifier = Modifier
                                .size(52.dp)
                                .clip(CircleShape)
                                .background(Color.White.copy(alpha = 0.18f)),
                            contentAlignment = Alignment.Center
                        ) {
                            // Drawn at the same 52dp as its circular backdrop and cropped to a
                            // circle, so the backdrop only shows through transparent parts of the
                            // logo.
                            Image(
                                painter = painterResource(id = com.example.R.drawable.ic_ab_logo),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(52.dp)
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        }

                        Spacer(modifier = Modifier.width(12.dp))

                        // Greeting
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Assalamu Alaikum 👋",
                                color = Color.White.copy(alpha = 0.9f),
                                fontSize = 13.sp
                            )
                            // A null user, a null name or a blank name all fall back to "Gamer".
                            // Long names are cut to one line with an ellipsis, so they cannot push
                            // the action buttons off the row.
                            Text(
                                text = currentUser?.name?.takeIf { it.isNotBlank() } ?: "Gamer",
                                color = Color.White,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }

                        // Theme toggle button
                        IconButton(
                            onClick = {
                                val toDark = !AppThemeState.isDark
                                AppThemeState.setMode(context, if (toDark) AppThemeState.MODE_DARK else AppThemeState.MODE_LIGHT)
                            }
                        ) {
                            // Shows the icon of the mode the button switches to: a light-mode icon
                            // while dark, a dark-mode icon while light. The onClick above computes
                            // the opposite of AppThemeState.isDark and stores it through setMode
                            // with the context.
                            Icon(
                                imageVector = if (AppThemeState.isDark) Icons.Default.LightMode else Icons.Default.DarkMode,
                                contentDescription = "Toggle Theme",
                                tint = Color.White
                            )
                        }

                        // Notifications button
                        BadgedBox(
                            badge = {
                                if (unreadCount > 0) {
                                    Badge {
                                        // Counts above 99 read "99+": 150 shows "99+", while 42
                                        // shows "42". The whole badge is skipped at 0.
                                        Text(if (unreadCount > 99) "99+" else "$unreadCount")
                                    }
                                }
                            }
                        ) {
                            // The test tag lets UI tests find the notifications button.
                            IconButton(
                                onClick = { onNavigateToRoute(Screen.Notifications.route) },
                                modifier = Modifier.testTag("home_notifications")
                            ) {
                                Icon(Icons.Default.Notifications, contentDescription = "Notifications", tint = Color.White)
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "Welcome to Nova Sensitivity",
                        color = Color.White,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // User Plan & Wallet Card
                    Surface(
                        shape = RoundedCornerShape(18.dp),
                        color = Color.White.copy(alpha = 0.13f)
                    ) {
                        // The left column takes the spare width (weight 1f); the balance column on
                        // the right keeps its natural width.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(14.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                // Active means the expiry lies strictly in the future. Together
                                // with isPlanExpired, every positive expiry is exactly one of
                                // active or expired.
                                val isActiveSub = planExpiry > now
                                val isAdmin = currentUser?.role == "admin"

                                // Order matters. Admin wins over everything, so an admin with a
                                // lapsed plan still reads "Admin • All Access". An active plan
                                // outranks an expired one. The promo label only shows for users
                                // with no positive expiry while freeForAll is set.
                                val titleText = when {
                                    isAdmin -> "Admin • All Access"
                                    isActiveSub -> "Premium Active ✓"
                                    isPlanExpired -> "Plan Expired"
                                    premiumFeatures.freeForAll -> "Free Premium (Promo)"
                                    else -> "FREE Plan"
                                }

                                // Three colours: one shared by active plans and admins, one for
                                // expired plans, and one for the free and promo labels.
                                val titleColor = when {
                                    isActiveSub || isAdmin -> Color(0xFF86EFAC)
                                    isPlanExpired -> Color(0xFFFCA5A5)
                                    else -> Color(0xFFFDE68A)
                                }

                                Text(
                                    text = titleText,
                                    color = titleColor,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Black
                                )

                                // Unlike the title, this text ignores the admin flag, so an admin
                                // with a plan sees its countdown or expiry date like anyone else.
                                // The countdown gets the remaining milliseconds: expiry 1500 and
                                // now 1000 pass 500. The expired branch formats the expiry as day,
                                // short month and year in the device's default locale. The last
                                // branch is fixed Bengali text.
                                val descText = when {
                                    isActiveSub -> "${currentUser?.activePlanName} • বাকি ${formatCountdown(planExpiry - now)}"
                                    isPlanExpired -> "মেয়াদ শেষ: ${SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(planExpiry))}"
                                    else -> "Plan নিলে সব Premium ফিচার খুলে যাবে"
                                }

                                Text(
                                    text = descText,
                                    color = Color.White.copy(alpha = 0.85f),
                                    fontSize = 11.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }

                            // Balance display
                            Column(horizontalAlignment = Alignment.End) {
                                // toInt drops any fraction instead of rounding: a balance of 149.9
                                // shows "149 ৳". A null user or null balance shows "0 ৳".
                                val balanceText = "${currentUser?.balance?.toInt() ?: 0} ৳"
                                Text(
                                    text = balanceText,
                                    color = Color.White,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.Black
                                )
                                // Uses the same strict future test as isActiveSub. This label is
                                // display text only, because the surrounding Surface has no click
                                // handler.
                                val actionText = if (planExpiry > now) "Renew" else "View Plans"
                                Text(
                                    text = actionText,
                                    modifier = Modifier.padding(top = 2.dp),
                                    color = Color(0xFFFDE68A),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(10.dp))

                    // Plans and payment shortcuts
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The two shortcuts share the row equally (weight 1f each) and go to the
                        // Plans and Payment routes.
                        Button(
                            onClick = { onNavigateToRoute(Screen.Plans.route) },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.White,
                                contentColor = gamingBluePrimary
                            )
                        ) {
                            Text(text = "View Plans", fontWeight = FontWeight.Bold)
                        }
                        Button(
                            onClick = { onNavigateToRoute(Screen.Payment.route) },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.White.copy(alpha = 0.2f),
                                contentColor = Color.White
                            )
                        ) {
                            Text(text = "Add Balance", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            // Offline Banner fallback
            OfflineBanner()

            // Scrollable Dashboard beneath Header
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // Row 1 Status Cards: Phone Device + RAM Memory
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    StatusPill(
                        icon = Icons.Default.PhoneAndroid,
                        title = "Device",
                        value = deviceSpec.model,
                        accentColor = gamingBluePrimary,
                        modifier = Modifier.weight(1f)
                    )
                    // Combines two fields of the one-time RAM reading: usedPercent 62 and totalGb
                    // 8 give "62% • 8GB".
                    StatusPill(
                        icon = Icons.Default.Memory,
                        title = "RAM",
                        value = "${ramInfo.usedPercent}% • ${ramInfo.totalGb}GB",
                        accentColor = Color(0xFF0891B2),
                        modifier = Modifier.weight(1f)
                    )
                }

                // Row 2 Status Cards: Shizuku Connected + Optimization
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Only CONNECTED reads as connected. Any other ShizukuStatus shows "Not
                    // Connected" with the rejected colour.
                    StatusPill(
                        icon = Icons.Default.Hub,
                        title = "Shizuku",
                        value = if (shizukuStatus == ShizukuStatus.CONNECTED) "Connected" else "Not Connected",
                        accentColor = if (shizukuStatus == ShizukuStatus.CONNECTED) executeGreen else statusRejected,
                        modifier = Modifier.weight(1f)
                    )
                    StatusPill(
                        icon = Icons.Default.Speed,
                        title = "Optimization",
                        value = when {
                            // Checked in order, so both flags on gives "HUD + Cursor". HUD alone
                            // gives "Monitor ON", cursor alone "Cursor ON", and neither gives
                            // "Standby". The gold accent is used only for the neither case; all
                            // other cases use the green accent.
                            hudActive && cursorActive -> "HUD + Cursor"
                            hudActive -> "Monitor ON"
                            cursorActive -> "Cursor ON"
                            else -> "Standby"
                        },
                        accentColor = if (!hudActive && !cursorActive) goldAccent else executeGreen,
                        modifier = Modifier.weight(1f)
                    )
                }

                // Row 3 status details
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OnlineStatusChip()
                    Spacer(modifier = Modifier.width(8.dp))
                    // Android version and brand come from the same remembered spec as the Device
                    // pill.
                    Text(
                        text = "Android ${deviceSpec.androidVersion} • ${deviceSpec.brand}",
                        color = textSecondary,
                        fontSize = 11.sp
                    )
                }

                // Banners slider, or admin notices when no banner is active
                if (banners.any { it.active }) {
                    // Active banners take this slot exclusively, and only the active ones are
                    // passed to the slider.
                    BannerSlider(
                        banners = banners.filter { it.active },
                        onNavigate = onNavigateToRoute
                    )
                } else {
                    // Admin notices appear only when no banner is active. When neither list has an
                    // active entry, nothing is drawn here.
                    val activeNoticeTexts = adminNotices.filter { it.active }.map { it.text }
                    if (activeNoticeTexts.isNotEmpty()) {
                        AdminNoticeBanner(texts = activeNoticeTexts)
                    }
                }

                // === SECTION A: Main Gaming Services ===
                SectionHeader(
                    titleEn = "Main Services",
                    titleBn = "গেমিং টুলস ও সার্ভিস"
                )
                // The gaming grid gets the items whose keys are in gamingKeys, already filtered
                // for visibility and ordered by sortOrder.
                ServiceGrid(
                    services = items.filter { it.key in gamingKeys }
                )

                // === SECTION B: Islamic Tools ===
                SectionHeader(
                    titleEn = "Islamic Tools",
                    titleBn = "নামাজ, কুরআন, দোয়া ও যিকির",
                    actionText = "সব দেখুন",
                    onActionClick = { onNavigateToRoute(Screen.IslamicHub.route) }
                )
                // The startIndex values match the key counts of the earlier sections: 3 gaming
                // keys here, then 3 + 5 = 8 for the next grid.
                ServiceGrid(
                    services = items.filter { it.key in islamicKeys },
                    startIndex = 3
                )

                // === SECTION C: Account & Help ===
                SectionHeader(
                    titleEn = "Account & Help"
                )
                // Everything outside both key sets lands here, so any key outside both sets ends
                // up in this grid.
                ServiceGrid(
                    services = items.filter { it.key !in gamingKeys && it.key !in islamicKeys },
                    startIndex = 8
                )

                // === SECTION D: Tournament Videos ===
                if (tournamentVideos.any { it.active }) {
                    SectionHeader(
                        titleEn = "টুর্নামেন্ট ও সেন্সিটিভিটি ভিডিও"
                    )
                    // The header and the row are drawn only when at least one video is active. The
                    // row lists only the active ones, so inactive entries never render.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        val activeTourVideos = tournamentVideos.filter { it.active }
                        // Each card is 260dp wide and opens its videoUrl with an ACTION_VIEW
                        // intent when tapped.
                        items(activeTourVideos) { vd ->
                            Card(
                                modifier = Modifier
                                    .width(260.dp)
                                    .clickable {
                                        // The URL is parsed as given; a link that no installed app
                                        // can open does nothing.
                                        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(vd.videoUrl))) }
                                    },
                                shape = RoundedCornerShape(18.dp),
                                colors = CardDefaults.cardColors(containerColor = navySurface),
                                border = BorderStroke(1.dp, navyBorder)
                            ) {
                                Column(modifier = Modifier.padding(10.dp)) {
                                    // A plain 148dp placeholder with a centred play icon stands in
                                    // the thumbnail slot; no image is loaded from the video entry.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(148.dp)
                                            .clip(RoundedCornerShape(14.dp))
                                            .background(navyBorder)
                                    ) {
                                        Surface(
                                            shape = CircleShape,
                                            color = Color.Black.copy(alpha = 0.45f),
                                            modifier = Modifier
                                                .align(Alignment.Center)
                                                .size(50.dp)
                                        ) {
                                            Box(contentAlignment = Alignment.Center) {
                                                Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.White, modifier = Modifier.size(26.dp))
                                            }
                                        }
                                    }
                                    Spacer(modifier = Modifier.height(10.dp))
                                    // The title is capped at one line and the description below at
                                    // two lines, with ellipses, so all cards in the row keep a
                                    // similar height.
                                    Text(
                                        text = vd.title,
                                        color = textPrimary,
                                        fontWeight = FontWeight.Black,
                                        fontSize = 13.sp,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                    Spacer(modifier = Modifier.height(2.dp))
                                    Text(
                                        text = vd.description,
                                        color = textSecondary,
                                        fontSize = 11.sp,
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                        }
                    }
                }

                // === SECTION E: HOME NOTICE / SAFETY CARD ===
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("home_notice_card"),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface),
                    border = BorderStroke(1.dp, navyBorder)
                ) {
                    Column(modifier = Modifier.padding(18.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Default.VerifiedUser,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = gamingBluePrimary
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            Text(
                                text = "Safety & Safe Configuration",
                                color = textPrimary,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // Shows homeNotice from the notice flow. It stays at the NoticeDto default
                        // until the first notice arrives.
                        Text(
                            text = noticeData.homeNotice,
                            color = textPrimary,
                            fontSize = 14.sp,
                            lineHeight = 21.sp
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The remote disclaimer is placed before fixed Bengali text, so the fixed
                        // part shows even when the remote disclaimer is empty.
                        Text(
                            text = "Disclaimer: ${noticeData.disclaimer} এই অ্যাপ শুধু ডিভাইস/টাচ সেটিং ও সেন্সিটিভিটি সাজেশন দেয় — হেডশট বা নির্ভুলতার কোনো গ্যারান্টি নয়।",
                            color = textSecondary,
                            fontSize = 11.sp,
                            lineHeight = 16.sp
                        )
                    }
                }
                // Adds extra space after the last card, beyond the column's 18dp spacing, before
                // the scroll content ends.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }

    // Dialog to notify premium locks
    showPremiumDialogFor?.let { featureName ->
        PremiumFeatureDialog(
            featureName,
            onUpgradeClick = {
                showPremiumDialogFor = null
                onNavigateToRoute(Screen.Plans.route)
            },
            onDismiss = { showPremiumDialogFor = null }
        )
    }
}
