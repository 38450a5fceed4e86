package com.example.presentation.plans

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color
import com.example.data.models.PlanDto
import com.example.ui.theme.goldAccentLight
import com.example.ui.theme.navyBorder
import com.example.ui.theme.navySurface

/** One paid plan in the plan list; the card's insides are PlanCardContent. */
@Composable
fun PlanItem(
    plan: PlanDto,
    hasActivePlan: Boolean,
    isBusy: MutableState<Boolean>,
    purchaseTarget: MutableState<PlanDto?>
) {
    val content = PlanCardContent(plan, isBusy, purchaseTarget, hasActivePlan)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = navySurface),
        border = BorderStroke(1.dp, navyBorder)
    ) {
        with(content) { invoke() }
    }
}

/** Price and duration shown beside the plan name. */
@Composable
internal fun PlanCardBadge(plan: PlanDto) {
    Text(
        "${plan.price.toInt()} ৳ / ${plan.durationDays} দিন",
        color = goldAccentLight, fontWeight = FontWeight.Bold, fontSize = 13.sp,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

/** Label of a plan card's buy button: a user with an active plan renews or changes it. */
@Composable
internal fun PlanPurchaseLabel(hasActivePlan: Boolean) {
    Text(
        if (hasActivePlan) "Renew / Change" else "Buy Now",
        color = Color.White, fontWeight = FontWeight.Bold
    )
}
