/*
 * Describes one company entry, with active defaulting to true and sortOrder to zero.
 */
package com.example.data.models

data class CompanyDto(
    val companyId: String = "",
    val name: String = "",
    val icon: String = "",
    val active: Boolean = true,
    val sortOrder: Int = 0
)
