package com.example.presentation.topup

import com.example.data.models.TopUpOrderDto

// Maps a list index to the key of the item at that index.
private fun ItemKeyLambda(
    key: (Any) -> Any,
    items: List<TopUpOrderDto>,
): ((Int) -> Any) {
    // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
    return { index ->
        key(items[index])
    }
}
