/*
 * Decides where the app goes after launch. SplashScreen watches the session's loading flag and
 * access state and waits until loading ends. It then pauses 1.2 seconds and passes the route from
 * splashRouteFor to onNavigate. Meanwhile it draws the logo and app name on a gradient.
 */
package com.example.presentation.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.core.navigation.Screen
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.UserAccessState
import com.example.ui.theme.gamingBluePrimary
import kotlinx.coroutines.delay

/** Where the session's access state sends the user from the splash. */
fun splashRouteFor(state: UserAccessState): String = when (state) {
    // The when has no else branch, so it must list every UserAccessState, and a new state fails
    // compilation here until it is given a route. A disabled account is sent to login, just like a
    // signed-out one.
    UserAccessState.UNAUTHENTICATED, UserAccessState.ACCOUNT_DISABLED -> Screen.Login.route
    UserAccessState.PAYMENT_PENDING, UserAccessState.PAYMENT_REJECTED -> Screen.PaymentVerification.route
    UserAccessState.AUTHENTICATED, UserAccessState.PAYMENT_APPROVED, UserAccessState.PREMIUM_ACTIVE -> Screen.Home.route
}

/**
 * Shows the logo while the session settles, then, after a short pause, hands [onNavigate] the
 * route for the user's access state.
 */
@Composable
fun SplashScreen(
    viewModel: AuthSessionViewModel,
    onNavigate: (String) -> Unit
) {
    val isLoading by viewModel.isLoading.collectAsState()
    val accessState by viewModel.accessState.collectAsState()
    // The effect is keyed on both values. A change during the pause cancels the running effect and
    // starts a new one, so the pause restarts and the route uses the latest state.
    LaunchedEffect(isLoading, accessState) {
        // While loading, the effect ends without navigating. It runs again when isLoading turns
        // false.
        if (isLoading) return@LaunchedEffect
        delay(1200L)
        onNavigate(splashRouteFor(accessState))
    }
    // The gradient runs from a fixed color at the top to gamingBluePrimary. The test tag lets UI
    // tests find the splash.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0B1B4D), gamingBluePrimary)))
            .testTag("splash"),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // contentDescription is null, so accessibility services skip the logo.
            Image(
                painter = painterResource(id = R.drawable.ic_ab_logo),
                contentDescription = null,
                modifier = Modifier.size(110.dp).clip(CircleShape)
            )
            Spacer(Modifier.height(18.dp))
            Text(stringResource(R.string.app_name), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            // The caption switches to Welcome once loading ends, during the pause before
            // navigation.
            Text(if (isLoading) "Loading…" else "Welcome", color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
        }
    }
}
