/*
 * Holds the settings for an automatic payment gateway as an immutable data class in which every
 * field has a default. An instance can therefore be built with no arguments, and single fields can
 * be changed with the generated copy method.
 */
package com.example.data.models

/**
 * minAmount and maxAmount are plain numbers in the unit named by currency, and nothing here checks
 * that minAmount is below maxAmount. updatedAt defaults to the clock at construction, in epoch
 * milliseconds, so two default instances usually compare unequal.
 */
data class AutoPayGatewayDto(
    val enabled: Boolean = true,
    val gatewayName: String = "OI PAY Auto Pay",
    val domain: String = "oipay.top",
    val baseUrl: String = "https://oipay.top/",
    val checkoutUrl: String = "https://pay.oipay.top/",
    val brandKey: String = "YOUR_BRAND_KEY",
    val secretKey: String = "YOUR_SECRET_KEY",
    val webhookUrl: String = "https://pay.oipay.top/callback/oipay",
    val currency: String = "BDT",
    val minAmount: Double = 10.0,
    val maxAmount: Double = 25000.0,
    val isAutoApproveEnabled: Boolean = true,
    val instructions: String = "OI PAY \u0985\u099f\u09cb\u09ae\u09c7\u099f\u09bf\u0995 \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u0997\u09c7\u099f\u0993\u09af\u09bc\u09c7\u0964 \u09ac\u09bf\u0995\u09be\u09b6, \u09a8\u0997\u09a6, \u09b0\u0995\u09c7\u099f \u0987\u09a4\u09cd\u09af\u09be\u09a6\u09bf\u09b0 \u09ae\u09be\u09a7\u09cd\u09af\u09ae\u09c7 \u09b8\u09c7\u0995\u09c7\u09a8\u09cd\u09a1\u09c7 \u0985\u099f\u09cb\u09ae\u09c7\u099f\u09bf\u0995 \u09ac\u09cd\u09af\u09be\u09b2\u09c7\u09a8\u09cd\u09b8 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f\u09c7 \u099c\u09ae\u09be \u09b9\u09ac\u09c7\u0964",
    val apiKey: String = "",
    val apiBaseUrl: String = "https://pay.oipay.top/api/payment",
    val desktopMode: Boolean = true,
    val manualVerifyEnabled: Boolean = true,
    val updatedAt: Long = System.currentTimeMillis()
)
