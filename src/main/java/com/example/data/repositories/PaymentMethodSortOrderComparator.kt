/*
 * Orders payment methods by ascending sortOrder, so sortOrder 1 comes before 2; under a stable
 * sort such as sortedWith, ties keep their input order.
 */
package com.example.data.repositories

import com.example.data.models.PaymentMethodDto
import kotlin.comparisons.compareValues

class PaymentMethodSortOrderComparator : Comparator<PaymentMethodDto> {
    override fun compare(a: PaymentMethodDto, b: PaymentMethodDto): Int =
        compareValues(a.sortOrder, b.sortOrder)
}
