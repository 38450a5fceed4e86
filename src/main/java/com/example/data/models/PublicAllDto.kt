/*
 * Groups many settings sections and content lists into one immutable value. Every property has a
 * default, so an instance can be built with no arguments: each nested section falls back to its
 * own no-argument default and each list starts empty.
 */
package com.example.data.models

import androidx.annotation.Keep

@Keep
data class PublicAllDto(
    val notice: NoticeDto = NoticeDto(),
    val support: SupportDto = SupportDto(),
    val pricing: PricingDto = PricingDto(),
    val referralSettings: ReferralSettingsDto = ReferralSettingsDto(),
    val premiumFeatures: PremiumFeaturesDto = PremiumFeaturesDto(),
    val prayerSettings: PrayerSettingsDto = PrayerSettingsDto(),
    val appUpdate: AppUpdateDto = AppUpdateDto(),
    val shopSettings: ShopSettingsDto = ShopSettingsDto(),
    val autopayGateway: AutoPayGatewayDto = AutoPayGatewayDto(),
    val googleLogin: GoogleLoginDto = GoogleLoginDto(),
    val officialNotices: List<NoticeItemDto> = emptyList(),
    val adminNotices: List<String> = emptyList(),
    val videos: List<TournamentVideoDto> = emptyList(),
    val banners: List<BannerDto> = emptyList(),
    val homeCards: List<HomeCardDto> = emptyList(),
    val plans: List<PlanDto> = emptyList(),
    val paymentMethods: List<PaymentMethodDto> = emptyList()
)
