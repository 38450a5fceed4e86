/*
 * Renders the inside of one plan card from a PlanDto: a name row with a bordered badge, an
 * optional description, a checkmarked feature list and a full-width button. The caller owns two
 * MutableState holders. isPurchasing only switches the button on or off. planPendingConfirm is
 * only written, and it is set to this card's plan when the button is tapped. A tap therefore
 * records a choice for whatever observes planPendingConfirm rather than buying anything here.
 */
package com.example.presentation.plans

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.models.PlanDto
import com.example.ui.theme.executeGreen
import com.example.ui.theme.goldAccentLight
import com.example.ui.theme.navyCard
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * Lays out the interior of an individual plan card: name header with badge,
 * optional description, a feature list, and the purchase CTA button.
 */
internal class PlanCardContent(
    private val plan: PlanDto,
    private val isPurchasing: MutableState<Boolean>,
    private val planPendingConfirm: MutableState<PlanDto?>,
    private val hasActivePlan: Boolean,
) {
    /**
     * This is an operator member extension on ColumnScope, so it can only be called where both a
     * PlanCardContent instance and a ColumnScope receiver are in scope, for example with(content)
     * { invoke() } inside a Column's content lambda.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Name + badge row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = plan.name,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                    color = textPrimary,
                )
                // SpaceBetween on the row keeps the name at the start and pushes this surface to
                // the trailing edge, where it draws a rounded navy background with a gold outline
                // around PlanCardBadge.
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = navyCard,
                    border = BorderStroke(1.dp, goldAccentLight),
                ) {
                    PlanCardBadge(plan)
                }
            }

            // Description (skip if blank)
            if (plan.description.isNotBlank()) {
                // isNotBlank also treats whitespace-only text such as "  " as missing, and the
                // spacer sits inside the check so no stray 8dp gap is left when the description is
                // skipped.
                Spacer(Modifier.height(8.dp))
                Text(
                    text = plan.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = textSecondary,
                )
            }

            // Features list
            if (plan.features.isNotEmpty()) {
                // The 10dp gap is only added when at least one feature exists, so an empty list
                // goes straight on to the button spacer.
                Spacer(Modifier.height(10.dp))
                plan.features.forEach { feature ->
                    Row(
                        modifier = Modifier.padding(vertical = 2.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The check icon is decorative, so its content description is null and
                        // accessibility services read only the feature text.
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = executeGreen,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = feature,
                            style = MaterialTheme.typography.bodySmall,
                            color = textPrimary,
                        )
                    }
                }
            }

            // This gap is always added, so the button stays 14dp below whichever section came
            // last, even when only the header row is shown.
            Spacer(Modifier.height(14.dp))

            // CTA button
            Button(
                onClick = remember(plan) { { planPendingConfirm.value = plan } },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !isPurchasing.value,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = executeGreen,
                ),
            ) {
                // remember(plan) keeps the same click lambda across recompositions until the plan
                // changes. isPurchasing.value is read during composition, so the button recomposes
                // and disables itself whenever that flag turns true.
                PlanPurchaseLabel(hasActivePlan = hasActivePlan)
            }
        }
    }
}
