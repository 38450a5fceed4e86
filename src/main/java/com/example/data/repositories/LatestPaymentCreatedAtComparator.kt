/*
 * Sorts payments by createdAt, newest first, by swapping the arguments to compareValues, so the
 * most recent payment comes first.
 */
package com.example.data.repositories

import com.example.data.models.PaymentDto
import kotlin.comparisons.compareValues

class LatestPaymentCreatedAtComparator : Comparator<PaymentDto> {
    override fun compare(a: PaymentDto, b: PaymentDto): Int =
        compareValues(b.createdAt, a.createdAt)
}
