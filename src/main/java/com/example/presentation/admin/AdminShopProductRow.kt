/*
 * Renders one product as an admin list row with edit and delete actions. The text column shows
 * name, price, stock and an optional description. Edit copies the product into caller-owned
 * states, then raises the dialog flag. Delete calls the repository in the caller's coroutine scope
 * and shows a toast once that call returns.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.ProductDto
import com.example.data.repositories.ShopRepository
import com.example.ui.theme.errorRed
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
public fun ColumnScope.AdminShopProductRow(
    product: ProductDto,
    coroutineScope: CoroutineScope,
    shopRepo: ShopRepository,
    context: Context,
    editingProductState: MutableState<ProductDto?>,
    nameState: MutableState<String>,
    priceState: MutableState<String>,
    descriptionState: MutableState<String>,
    imageUrlState: MutableState<String>,
    stockState: MutableState<String>,
    showEditDialogState: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f makes this column take all width the two icon buttons leave, keeping them at
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = product.name, color = textPrimary, fontWeight = FontWeight.Bold)
            // toInt drops the fraction, so a price of 199.9 shows as "199 ৳". Any negative stock
            // shows as ∞.
            Text(
                text = "${product.price.toInt()} ৳ • ${if (product.stock < 0) "Stock: ∞" else "Stock: ${product.stock}"}",
                color = gamingBluePrimary,
                fontWeight = FontWeight.Bold
            )
            // Whitespace-only descriptions count as blank and add no line.
            if (product.description.isNotBlank()) {
                Text(text = product.description, color = textSecondary, fontSize = 12.sp)
            }
        }
        // Every form field is filled before the dialog flag is set, so the dialog's first frame
        // shows this product's values.
        IconButton(onClick = {
            editingProductState.value = product
            nameState.value = product.name
            priceState.value = product.price.toString()
            descriptionState.value = product.description
            imageUrlState.value = product.imageUrl
            // A negative stock means unlimited, shown as an empty field
            stockState.value = if (product.stock >= 0) product.stock.toString() else ""
            showEditDialogState.value = true
        }) {
            Icon(Icons.Default.Edit, null, tint = gamingBluePrimary)
        }
        IconButton(onClick = {
            coroutineScope.launch {
                // The toast only runs after deleteProduct returns. If it throws, the exception
                // goes to the caller's scope and no toast appears.
                shopRepo.deleteProduct(product.productId)
                Toast.makeText(context, "Product deleted", Toast.LENGTH_SHORT).show()
            }
        }) {
            Icon(Icons.Default.Delete, null, tint = errorRed)
        }
    }
}
