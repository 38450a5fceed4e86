/*
 * Holds one SMS-reported payment with its raw body and receiving device; status starts as
 * "unused", and usedBy, paymentId and usedAt stay empty or zero until set.
 */
package com.example.data.models

import androidx.annotation.Keep

@Keep
data class SmsPaymentDto(
    val trx: String = "",
    val amount: Double = 0.0,
    val provider: String = "",
    val sender: String = "",
    val payerNumber: String = "",
    val body: String = "",
    val deviceId: String = "",
    val deviceName: String = "",
    
    val status: String = "unused", 
    
    val usedBy: String = "",
    val paymentId: String = "",
    val receivedAt: Long = 0L,
    val usedAt: Long = 0L
)
