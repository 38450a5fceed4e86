package com.example.presentation.common

/** Represents all possible access states a user can be in */
enum class UserAccessState {
    /**
     * Reordering entries changes their ordinal values and their compareTo order.
     */
    UNAUTHENTICATED,
    AUTHENTICATED,
    PAYMENT_PENDING,
    PAYMENT_APPROVED,
    PAYMENT_REJECTED,
    PREMIUM_ACTIVE,
    ACCOUNT_DISABLED
}
