/*
 * Immutable record of one Dua; every field is a plain String with no validation.
 */
package com.example.core.islamic

data class Dua(
    val title: String,          // শিরোনাম
    val arabic: String,
    val pronunciation: String,  // উচ্চারণ
    val meaning: String,        // অর্থ
    val reference: String,      // উৎস
    val category: String,       // ক্যাটাগরি
)
