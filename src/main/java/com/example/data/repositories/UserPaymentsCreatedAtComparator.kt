/*
 * Puts payments newest first, because compareValues receives b before a, so a createdAt of 300
 * sorts ahead of 100.
 */
package com.example.data.repositories

import com.example.data.models.PaymentDto
import kotlin.comparisons.compareValues

class UserPaymentsCreatedAtComparator : Comparator<PaymentDto> {
    override fun compare(a: PaymentDto, b: PaymentDto): Int =
        compareValues(b.createdAt, a.createdAt)
}
