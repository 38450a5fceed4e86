package com.example.presentation.topup

import com.example.data.models.TopUpOrderDto

// Maps a list index to the content type of the item at that index.
private fun ItemContentTypeLambda(
    contentType: (Any) -> Any?,
    items: List<TopUpOrderDto>,
): ((Int) -> Any?) = { index ->
    contentType(items[index])
}
