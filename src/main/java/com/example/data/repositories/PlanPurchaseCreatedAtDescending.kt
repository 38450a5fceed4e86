/*
 * Sorts purchases by createdAt, newest first, by swapping the arguments to compareValues.
 */
package com.example.data.repositories

import com.example.data.models.PlanPurchaseDto

class PlanPurchaseCreatedAtDescending : Comparator<PlanPurchaseDto> {
    override fun compare(a: PlanPurchaseDto, b: PlanPurchaseDto): Int =
        compareValues(b.createdAt, a.createdAt)
}
