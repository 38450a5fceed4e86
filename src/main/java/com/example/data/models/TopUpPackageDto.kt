/*
 * Describes a top-up package offered for sale, with a default for each field.
 */
package com.example.data.models

/**
 * Unless given, a package is active, has no features, and its duration reads "Instant Delivery".
 */
data class TopUpPackageDto(
    val packageId: String = "",
    val name: String = "",
    val description: String = "",
    val price: String = "",
    val duration: String = "Instant Delivery",
    val active: Boolean = true,
    val features: List<String> = emptyList()
)
