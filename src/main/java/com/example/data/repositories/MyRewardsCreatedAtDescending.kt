/*
 * Sorts rewards newest first by createdAt; for createdAt 3 and 7, 7 comes first.
 */
package com.example.data.repositories

import com.example.data.models.ReferralRewardDto

class MyRewardsCreatedAtDescending : Comparator<ReferralRewardDto> {
    override fun compare(a: ReferralRewardDto, b: ReferralRewardDto): Int =
        compareValues(b.createdAt, a.createdAt)
}
