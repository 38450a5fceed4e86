/*
 * Groups a list of PremiumTile entries under a title and subtitle to form one category value.
 */
package com.example.presentation.sensihub

data class ToolCategory(val title: String, val subtitle: String, val tiles: List<PremiumTile>)
