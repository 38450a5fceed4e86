/*
 * Renders one product as a square image area above a padded text block holding the name, an
 * optional description, a whole-number price, a stock label and an order button. The stock value
 * drives three things together: the label text, its colour and whether the button is enabled.
 * Pressing the button writes this product into the shared selectedProduct state, so whatever reads
 * that state learns which product was chosen. The button's content comes from
 * GadgetsShopProductButtonLabel.
 */
package com.example.presentation.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.models.ProductDto
import com.example.ui.theme.GamingBluePrimary
import com.example.ui.theme.GamingBlueSurface
import com.example.ui.theme.StatusRejected
import com.example.ui.theme.ExecuteGreen
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/**
 * Composable content of a single product card in the gadgets shop.
 */
@Composable
internal fun ColumnScope.GadgetsShopProductColumnContent(
    product: ProductDto,
    selectedProduct: MutableState<ProductDto?>
) {
    Column {
        // Square image area
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(GamingBlueSurface),
            contentAlignment = Alignment.Center
        ) {
            // isNotBlank treats empty and whitespace-only URLs alike, so either one shows the
            // placeholder bag icon and no image load is attempted.
            if (product.imageUrl.isNotBlank()) {
                // Crop scaling fills the 1:1 box completely and trims the edges of non-square
                // images rather than leaving bars around them.
                AsyncImage(
                    model = product.imageUrl,
                    contentDescription = product.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    imageVector = Icons.Default.ShoppingBag,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = GamingBluePrimary
                )
            }
        }
        Column(modifier = Modifier.padding(12.dp)) {
            Text(product.name, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            // A blank description adds no Text at all, so the price sits directly under the name
            // instead of below an empty row.
            if (product.description.isNotBlank()) {
                Text(
                    text = product.description,
                    color = TextSecondary,
                    fontSize = 12.sp
                )
            }
            Spacer(Modifier.height(4.dp))
            // toInt drops the fractional part, so a price of 199.99 shows as "199 ৳".
            Text(
                text = "${product.price.toInt()} ৳",
                color = GamingBluePrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Black
            )
            // Negative stock reads as "In stock" with no count, zero reads as "Out of stock", and
            // a stock of 5 reads as "Stock: 5".
            val stockLabel = when {
                product.stock < 0 -> "In stock"
                product.stock == 0 -> "Out of stock"
                else -> "Stock: ${product.stock}"
            }
            // Only zero stock gets the rejected colour; negative and positive counts both show in
            // green.
            Text(
                stockLabel,
                color = if (product.stock == 0) StatusRejected else ExecuteGreen,
                fontSize = 11.sp
            )
            Spacer(Modifier.height(6.dp))
            // Negative stock still counts as orderable, so only a stock of exactly zero disables
            // the button.
            val canOrder = product.stock != 0
            val cardShape = RoundedCornerShape(10.dp)
            // Keyed on product, so the same lambda instance is reused across recompositions until
            // the product changes, and is then rebuilt to capture the new product.
            val onSelectProduct: () -> Unit = remember(product) {
                { selectedProduct.value = product }
            }
            Button(
                onClick = onSelectProduct,
                enabled = canOrder,
                shape = cardShape,
                modifier = Modifier.fillMaxWidth()
            ) { GadgetsShopProductButtonLabel(product) }
        }
    }
}
