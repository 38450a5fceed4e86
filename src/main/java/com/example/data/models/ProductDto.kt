/*
 * Holds one product's catalogue fields, each with a default, so it can be built without arguments.
 */
package com.example.data.models

/**
 * createdAt defaults to the current clock time at the moment each instance is built.
 */
data class ProductDto(
    val productId: String = "",
    val name: String = "",
    val price: Double = 0.0,
    val stock: Int = -1,
    val description: String = "",
    val imageUrl: String = "",
    val active: Boolean = true,
    val featured: Boolean = false,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
