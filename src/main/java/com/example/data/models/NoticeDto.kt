/*
 * Groups the app's notice and status texts into one immutable value, with defaults in both Bengali
 * and English. Every property has a default, so NoticeDto() with no arguments yields a complete
 * set, and any field left out when constructing keeps its built-in text.
 */
package com.example.data.models

data class NoticeDto(
    val homeNotice: String = "এই Sensivity ব্যবহার করার কারণে কোনো ID Ban হবে না, কারণ এটা শুধু মোবাইলের Setting। তাই ভয়ের কোনো কারণ নেই। আপনার ID-এর কোনো সমস্যা হবে না।",
    val accountCreatedNotice: String = "অভিনন্দন! আপনার অ্যাকাউন্ট সফলভাবে তৈরি হয়েছে। সেরা গেমিং সেন্সিটিভিটি, ডিভাইস অপটিমাইজেশন ও টপ-আপ উপভোগ করুন।",
    val paymentNotice: String = "পেমেন্ট করার আগে নোটিশ: সঠিক নম্বরে সেন্ড মানি করুন এবং প্রাপ্ত TrxID নিচে দিন। ভেরিফাই হলে টাকা সরাসরি আপনার ব্যালেন্সে যোগ হয়ে যাবে।",
    val disclaimer: String = "Game account restrictions are controlled by the game publisher. This application cannot guarantee that an account will never be banned.",
    val paymentInstructions: String = "Send the required payment to the selected number. After payment, enter your Transaction ID below.",
    val pendingMessage: String = "Your payment is currently under review.",
    val approvedMessage: String = "Payment verified successfully. Premium access activated.",
    val rejectedMessage: String = "Your payment verification was rejected. Please check your Transaction ID or contact support.",
    val setupSuccessMessage: String = "আপনার Sensivity Setup করা হয়ে গেছে। এখন আপনি গেমে ঢুকে Check করুন।",
    val supportMessage: String = "আমাদের সাথে সরাসরি যোগাযোগ করতে নিচের বাটনে ক্লিক করুন।",
    val active: Boolean = true
)
