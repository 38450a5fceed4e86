/*
 * A generic list screen for orders of any type T. The caller supplies the items, a key function
 * and the body of each card. This scaffold provides the top bar with a back arrow, the padding and
 * spacing, and the bordered card around each body.
 */
package com.example.presentation.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navyBorder
import com.example.ui.theme.navySurface
import com.example.ui.theme.textMuted

/** A user's order list: the top bar, [emptyText] while there are none, one bordered card per order. */
@Composable
fun <T> OrderListScaffold(
    title: String,
    onBack: () -> Unit,
    emptyText: String,
    orders: List<T>,
    key: (T) -> Any,
    card: @Composable ColumnScope.(T) -> Unit
) {
    Scaffold(
        containerColor = navyBackground,
        topBar = { AppTopBar(title, true, onBack) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The empty text is placed as a list item, so it gets the same padding as cards;
            // items() on an empty list adds nothing after it.
            if (orders.isEmpty()) item { Text(emptyText, color = textMuted) }
            // Keys from key must be unique across orders, since Compose rejects duplicates. They
            // also keep each card's state attached to its order when the list reorders.
            items(orders, key = key) { order ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = navySurface),
                    border = BorderStroke(1.dp, navyBorder)
                ) { card(order) }
            }
        }
    }
}
