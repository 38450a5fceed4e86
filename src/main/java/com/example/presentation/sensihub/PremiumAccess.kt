package com.example.presentation.sensihub

import com.example.data.models.PremiumFeaturesDto
import com.example.data.models.UserDto

/**
 * The premium gate: a signed-in user has premium access while they are an admin, while their plan
 * runs (expiry after [now]), or while the admin has made premium free for everyone.
 */
fun hasPremiumAccess(user: UserDto?, features: PremiumFeaturesDto, now: Long): Boolean {
    if (user == null) return false
    return user.role == "admin" || user.planExpiryAt > now || features.freeForAll
}

/** Remaining time as "2d 4h 10m" while days remain, else "04:10:05"; negative counts as 0. */
fun formatCountdown(ms: Long): String {
    val total = ms.coerceAtLeast(0L) / 1000
    val days = total / 86_400
    val hours = total % 86_400 / 3600
    val minutes = total % 3600 / 60
    val seconds = total % 60
    return if (days > 0) "${days}d ${hours}h ${minutes}m" else "%02d:%02d:%02d".format(hours, minutes, seconds)
}
