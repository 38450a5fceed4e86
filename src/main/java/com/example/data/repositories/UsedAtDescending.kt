/*
 * Orders promo usages by usedAt, with the newest first.
 */
package com.example.data.repositories

import com.example.data.models.PromoUsageDto

class UsedAtDescending : Comparator<PromoUsageDto> {
    override fun compare(a: PromoUsageDto, b: PromoUsageDto): Int = compareValues(b.usedAt, a.usedAt)
}
