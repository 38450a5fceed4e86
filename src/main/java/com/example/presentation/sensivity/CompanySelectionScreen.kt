/*
 * Lists the active brands for a premium user and reports the tapped one through onCompanySelected;
 * SelectionCard draws each row and is shared within the package. Companies and feature flags
 * arrive as flows from two repositories that are remembered for the composition. hasPremiumAccess
 * decides, against the session user and the clock, which of three bodies shows: the plan dialog,
 * an empty message or the brand list.
 */
package com.example.presentation.sensivity

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.models.CompanyDto
import com.example.data.models.PremiumFeaturesDto
import com.example.data.repositories.PromoRepository
import com.example.data.repositories.SensivityRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.PremiumFeatureDialog
import com.example.presentation.sensihub.hasPremiumAccess
import com.example.ui.theme.cleanBorderBlue
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * First step of the sensitivity flow: the active brands. Only users with premium access may use
 * it; anyone else is offered the plans.
 */
@Composable
fun CompanySelectionScreen(
    sessionViewModel: AuthSessionViewModel,
    onCompanySelected: (CompanyDto) -> Unit,
    onBack: () -> Unit,
    onGoToPlans: () -> Unit
) {
    // remember keeps one instance of each repository across recompositions, so the flows below are
    // not rebuilt.
    val sensivityRepo = remember { SensivityRepository() }
    val promoRepo = remember { PromoRepository() }
    val currentUser by sessionViewModel.currentUser.collectAsState()
    val features by remember { promoRepo.observePremiumFeatures() }.collectAsState(initial = PremiumFeaturesDto())
    // Both flows start from defaults, and isPremium is computed against a default
    // PremiumFeaturesDto until the flags emit.
    val companies by remember { sensivityRepo.observeCompanies() }.collectAsState(initial = emptyList())
    val isPremium = hasPremiumAccess(currentUser, features, System.currentTimeMillis())

    Scaffold(
        topBar = { AppTopBar(title = "Select Brand", showBack = true, onBack = onBack) },
        containerColor = navyBackground
    ) { padding ->
        val activeCompanies = companies.filter { it.active }
        // Without access no list is drawn; dismissing the dialog leaves the screen through onBack,
        // and upgrading calls onGoToPlans.
        if (!isPremium) {
            PremiumFeatureDialog(featureName = "Auto VIP Sensitivity", onUpgradeClick = onGoToPlans, onDismiss = onBack)
        } else if (activeCompanies.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No brands yet.", color = textSecondary)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // No subtitle is passed, so each card shows only the brand name and the arrow.
                items(activeCompanies) { company ->
                    SelectionCard(company.name) { onCompanySelected(company) }
                }
            }
        }
    }
}

/** One tappable row of the selection lists: a title, an optional subtitle and an arrow. */
@Composable
internal fun SelectionCard(title: String, subtitle: String = "", onClick: () -> Unit) {
    // The whole card is the click target, and the border is cleanBorderBlue at 30% alpha.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface),
        border = BorderStroke(1.dp, cleanBorderBlue.copy(alpha = 0.3f))
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column the remaining width, which pushes the arrow to the
            // end of the row.
            Column(Modifier.weight(1f)) {
                Text(title, color = textPrimary, fontWeight = FontWeight.Bold)
                // The subtitle row is skipped for the default empty string and for text made only
                // of whitespace.
                if (subtitle.isNotBlank()) Text(subtitle, color = textSecondary)
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = cleanBorderBlue)
        }
    }
}
