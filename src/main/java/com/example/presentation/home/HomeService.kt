/*
 * Plain value holder for a service's key, title and description.
 */
package com.example.presentation.home

data class HomeService(
    val key: String,
    val title: String,
    val description: String,
)
