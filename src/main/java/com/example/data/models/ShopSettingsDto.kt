/*
 * Holds a shop's payment settings: wallet and cash-on-delivery switches, a cash-on-delivery charge
 * and note, and an update time that defaults to the moment of construction.
 */
package com.example.data.models

import androidx.annotation.Keep

@Keep
data class ShopSettingsDto(
    val walletEnabled: Boolean = true,
    val codEnabled: Boolean = true,
    
    val codCharge: Double = 0.0,
    
    // ڪئش آن ڊليوري جو نوٽ يا پيغام
    val codNote: String = "\u09aa\u09a3\u09cd\u09af \u09b9\u09be\u09a4\u09c7 \u09aa\u09c7\u09af\u09bc\u09c7 \u09a1\u09c7\u09b2\u09bf\u09ad\u09be\u09b0\u09bf \u09ae\u09cd\u09af\u09be\u09a8\u0995\u09c7 \u099f\u09be\u0995\u09be \u09aa\u09b0\u09bf\u09b6\u09cb\u09a7 \u0995\u09b0\u09c1\u09a8\u0964",
    
    val updatedAt: Long = System.currentTimeMillis()
)
