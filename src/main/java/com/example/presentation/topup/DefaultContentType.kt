package com.example.presentation.topup

// Default content type for list items: none.
private val DefaultContentType: (Any?) -> Any? = { null }
