package com.example.presentation.plans

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.models.PlanDto
import com.example.data.models.UserDto
import com.example.data.repositories.PlanQuote
import com.example.data.repositories.PlanRepository
import com.example.data.repositories.PromoRepository
import com.example.presentation.common.AuthSessionViewModel

/**
 * Buys the plan from the user's balance at the quoted price, records the purchase (promo usage,
 * first-plan referral reward), then closes the dialog and refreshes the session.
 */
internal suspend fun purchasePlan(
    planRepo: PlanRepository,
    user: UserDto,
    plan: PlanDto,
    quote: PlanQuote,
    sessionVM: AuthSessionViewModel,
    context: Context,
    promoRepo: PromoRepository,
    isBusy: MutableState<Boolean>,
    purchaseTarget: MutableState<PlanDto?>
) {
    planRepo.purchasePlan(user.userId, plan, quote.finalPrice)
        .onSuccess { expiresAt ->
            promoRepo.recordPurchase(user, quote, expiresAt)
            isBusy.value = false
            purchaseTarget.value = null
            sessionVM.checkSession()
            Toast.makeText(context, "✅ ${plan.name} Plan চালু হয়েছে!", Toast.LENGTH_LONG).show()
        }
        .onFailure { e ->
            isBusy.value = false
            Toast.makeText(context, e.message ?: "Plan কেনা যায়নি", Toast.LENGTH_LONG).show()
        }
}
