package com.example.core.utils

object ValidationUtils {
    /** A transaction id (TrxID) is at least 4 letters or digits, spaces around it aside. */
    fun isValidTransactionId(id: String): Boolean = id.trim().matches(Regex("[A-Za-z0-9]{4,}"))
}
