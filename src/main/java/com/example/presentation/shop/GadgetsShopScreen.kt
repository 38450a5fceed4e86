/*
 * Shows a grid of active shop products and lets the signed-in user buy one through a checkout
 * dialog. GadgetsShopScreen collects products from ShopRepository and the current user from the
 * session view model. Tapping a card or its Buy button sets selectedProduct, which opens
 * ShopCheckoutDialog. The dialog gathers delivery details, checks them against the balance, saves
 * the address fields to shared preferences and hands an OrderDto back through onConfirm. The
 * screen then calls placeOrder in a coroutine, and isOrdering locks the dialog until the result
 * arrives. On success the screen refreshes the session and closes the dialog; on failure it keeps
 * the dialog open.
 */
package com.example.presentation.shop

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.core.islamic.PrayerPrefs
import com.example.data.models.OrderDto
import com.example.data.models.ProductDto
import com.example.data.repositories.ShopRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.common.AuthSessionViewModel
import com.example.ui.theme.AccentYellow
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.gamingBlueDark
import com.example.ui.theme.executeGreen
import com.example.ui.theme.statusRejected
import com.example.ui.theme.navyBackground
import com.example.ui.theme.navySurface
import com.example.ui.theme.navyBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts both the product grid and the checkout flow; selectedProduct and isOrdering are the state
 * shared between the grid, the dialog and the order coroutine.
 */
@Composable
fun GadgetsShopScreen(
    sessionViewModel: AuthSessionViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one repository across recompositions, so the products flow below is not
    // rebuilt on every recomposition.
    val shopRepo = remember { ShopRepository() }

    val currentUser by sessionViewModel.currentUser.collectAsState()
    // The list starts empty until the flow first emits, so the first frames show the empty-state
    // text.
    val products by shopRepo.observeProducts().collectAsState(initial = emptyList())

    // A non-null value keeps the checkout dialog on screen for that product; setting it back to
    // null closes the dialog.
    var selectedProduct by remember { mutableStateOf<ProductDto?>(null) }
    // This stays true while placeOrder runs. It disables the dialog buttons and makes dismissal a
    // no-op, so the selected product cannot change mid-order.
    var isOrdering by remember { mutableStateOf(false) }

    Scaffold(
        containerColor = navyBackground,
        topBar = { AppTopBar("Gadgets Shop", true, onNavigateBack) }
    ) { paddingValues ->
        val visible = products.filter { it.active }
        // Inactive products are dropped first, so a list holding only inactive items also shows
        // the empty message.
        if (visible.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                Text("No products available yet.", color = textSecondary)
            }
        } else {
            // Adaptive columns fit as many 160dp cells as the width allows. For example, a
            // 400dp-wide screen leaves 368dp after 16dp padding on each side. That fits two cells
            // plus the 12dp gap (332dp), but not three (504dp).
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 160.dp),
                modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each card sets selectedProduct on tap. Featured products get a yellow border
                // instead of the normal navy one.
                items(visible) { product ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { selectedProduct = product },
                        colors = CardDefaults.cardColors(containerColor = navySurface),
                        border = androidx.compose.foundation.BorderStroke(1.dp, if (product.featured) AccentYellow else navyBorder),
                        shape = RoundedCornerShape(16.dp)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            // A blank imageUrl gets a placeholder box of the same 120dp height, so
                            // cards in a row stay aligned.
                            if (product.imageUrl.isNotBlank()) {
                                AsyncImage(model = product.imageUrl, contentDescription = null, modifier = Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
                            } else {
                                Box(modifier = Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(12.dp)).background(navyBackground), contentAlignment = Alignment.Center) {
                                    Text("📦", fontSize = 36.sp)
                                }
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(product.name, color = textPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 2)
                            Spacer(modifier = Modifier.height(4.dp))
                            // toInt truncates the price, so 149.99 is shown as 149.
                            Text("${product.price.toInt()} ৳", color = AccentYellow, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
                            // A stock of zero or less is shown as unlimited. The checkout dialog
                            // follows the same rule and caps quantity at 20 in that case.
                            if (product.stock > 0) {
                                Text("Stock: ${product.stock}", color = textSecondary, fontSize = 11.sp)
                            } else {
                                Text("Stock: unlimited", color = textSecondary, fontSize = 11.sp)
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            // The Buy button does exactly what tapping the card does: it only
                            // selects the product, and ordering happens in the dialog.
                            Button(
                                onClick = { selectedProduct = product },
                                modifier = Modifier.fillMaxWidth().height(36.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary),
                                shape = RoundedCornerShape(10.dp)
                            ) {
                                Text("Buy", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is drawn outside the Scaffold, over the grid. With no signed-in user the balance
    // falls back to 0.0, so the dialog's balance check stops any order that has a positive total.
    selectedProduct?.let { product ->
        val balance = currentUser?.balance ?: 0.0
        // Dismissal is ignored while an order is running. onConfirm returns early when there is no
        // user id; the dialog then stays open and isOrdering stays false.
        ShopCheckoutDialog(
            product = product,
            balance = balance,
            defaultName = currentUser?.name ?: "",
            defaultPhone = currentUser?.phone ?: "",
            ordering = isOrdering,
            onDismiss = { if (!isOrdering) selectedProduct = null },
            onConfirm = { details ->
                val uid = currentUser?.userId ?: return@ShopCheckoutDialog
                isOrdering = true
                scope.launch {
                    // The customerName argument comes from the session user, not from the name
                    // typed in the dialog, which travels inside details. The success branch
                    // re-runs the session check before it resets the flags and closes the dialog.
                    shopRepo.placeOrder(uid, currentUser?.name ?: "", product, details)
                        .onSuccess {
                            sessionViewModel.checkSession()
                            Toast.makeText(context, "অর্ডার কনফার্ম হয়েছে! অ্যাডমিন অ্যাপ্রুভ করলেই ডেলিভারি পাবেন।", Toast.LENGTH_SHORT).show()
                            isOrdering = false
                            selectedProduct = null
                        }
                        .onFailure { e ->
                            isOrdering = false
                            // A failure keeps selectedProduct set, so the dialog stays open with
                            // everything typed for a retry. A fallback text is shown when the
                            // exception has no message.
                            Toast.makeText(context, e.message ?: "অর্ডার ব্যর্থ", Toast.LENGTH_SHORT).show()
                        }
                }
            }
        )
    }
}

/**
 * The checkout form owns its own field state and only reports a checked OrderDto through
 * onConfirm; placing the order is left to the caller.
 */
@Composable
private fun ShopCheckoutDialog(
    product: ProductDto,
    balance: Double,
    defaultName: String,
    defaultPhone: String,
    ordering: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (OrderDto) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A private preferences file holds the last confirmed delivery details. It is read when the
    // dialog opens and written on confirm.
    val addrPrefs = remember { context.getSharedPreferences("shop_address", android.content.Context.MODE_PRIVATE) }

    // A saved name or phone wins; the account values are used only when the key was never saved.
    var name by remember { mutableStateOf(addrPrefs.getString("name", null) ?: defaultName) }
    var phone by remember { mutableStateOf(addrPrefs.getString("phone", null) ?: defaultPhone) }
    var altPhone by remember { mutableStateOf(addrPrefs.getString("alt", "") ?: "") }
    var district by remember { mutableStateOf(addrPrefs.getString("district", "") ?: "") }
    var address by remember { mutableStateOf(addrPrefs.getString("address", "") ?: "") }
    // Note, quantity and location are not persisted and start fresh each time the dialog opens.
    var note by remember { mutableStateOf("") }
    var qty by remember { mutableIntStateOf(1) }
    // A latitude of 0.0 means "no location yet" to the location button label. These values stay at
    // zero in the order if the user never shares a location.
    var lat by remember { mutableStateOf(0.0) }
    var lng by remember { mutableStateOf(0.0) }
    var accuracy by remember { mutableStateOf(0f) }
    var locating by remember { mutableStateOf(false) }

    // For example, a price of 150 with qty 3 gives 450. This total drives the summary text and the
    // balance check on confirm.
    val total = product.price * qty
    // Limited stock caps quantity at the stock count, for example 5; otherwise the cap is 20.
    val maxQty = if (product.stock > 0) product.stock else 20

    // Fine and coarse location are requested together, and granting either one is enough to go on.
    val locationPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        if (results.values.any { it }) {
            // locating disables the location button until the lookup ends, which prevents
            // overlapping requests.
            locating = true
            scope.launch {
                // This runs in the dialog's own scope, which Compose cancels if the dialog leaves
                // composition mid-lookup.
                val loc = PrayerPrefs.currentLocation(context)
                locating = false
                if (loc != null) {
                    lat = loc.latitude; lng = loc.longitude; accuracy = loc.accuracy
                    // Fill the address from the location only when the user left it empty
                    if (address.isBlank()) {
                        // Geocoder lookups block, so this one runs on the IO dispatcher.
                        // runCatching turns any failure into null, which leaves the address
                        // untouched.
                        val line = withContext(Dispatchers.IO) {
                            runCatching {
                                val r = android.location.Geocoder(context, java.util.Locale.getDefault())
                                    .getFromLocation(lat, lng, 1)
                                r?.firstOrNull()?.getAddressLine(0)
                            }.getOrNull()
                        }
                        // The address typed by the user is never overwritten, not even text
                        // entered during the lookup.
                        if (!line.isNullOrBlank() && address.isBlank()) address = line
                    }
                    android.widget.Toast.makeText(context, "📍 লোকেশন যোগ হয়েছে", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    // When no location is found, any earlier coordinates are kept as they were.
                    android.widget.Toast.makeText(context, "লোকেশন পাওয়া যায়নি — GPS চালু করে আবার চেষ্টা করুন", android.widget.Toast.LENGTH_LONG).show()
                }
            }
        } else {
            // This runs only when every requested permission was refused.
            android.widget.Toast.makeText(context, "লোকেশন পারমিশন দেওয়া হয়নি", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    // Confirm checks the fields in order: name, at least 10 digits in phone, district and address,
    // then balance. The first failure shows a toast and stops. For example, "+8801712345" has 10
    // digits and passes. The address fields are saved with apply, which writes in the background,
    // before the OrderDto goes to onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                if (name.isBlank()) { android.widget.Toast.makeText(context, "নাম লিখুন", android.widget.Toast.LENGTH_SHORT).show(); return@Button }
                if (phone.filter { it.isDigit() }.length < 10) { android.widget.Toast.makeText(context, "সঠিক মোবাইল নম্বর দিন", android.widget.Toast.LENGTH_SHORT).show(); return@Button }
                if (district.isBlank() || address.isBlank()) { android.widget.Toast.makeText(context, "জেলা ও ঠিকানা লিখুন", android.widget.Toast.LENGTH_SHORT).show(); return@Button }
                if (balance < total) { android.widget.Toast.makeText(context, "ব্যালেন্স কম", android.widget.Toast.LENGTH_SHORT).show(); return@Button }
                addrPrefs.edit().putString("name", name).putString("phone", phone).putString("alt", altPhone).putString("district", district).putString("address", address).apply()
                onConfirm(OrderDto(
                    quantity = qty,
                    customerName = name,
                    phone = phone,
                    altPhone = altPhone,
                    address = address,
                    district = district,
                    note = note,
                    latitude = lat,
                    longitude = lng,
                    locationAccuracy = accuracy
                ))
            }, enabled = !ordering, colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)) {
                // While ordering, a spinner replaces the label, and the button is also disabled
                // through enabled.
                if (ordering) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White)
                else Text("Confirm Order", color = Color.White, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !ordering) { Text("Cancel") } },
        title = { Text("অর্ডার করুন: ${product.name}", color = textPrimary, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.verticalScroll(rememberScrollState())) {
                if (product.imageUrl.isNotBlank()) {
                    AsyncImage(model = product.imageUrl, contentDescription = null, modifier = Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
                }
                if (product.description.isNotBlank()) Text(product.description, color = textSecondary, fontSize = 13.sp, lineHeight = 19.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("পরিমাণ", color = textPrimary, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    // The minus and plus buttons keep qty between 1 and maxQty, and taps past
                    // either end are ignored.
                    OutlinedButton(onClick = { if (qty > 1) qty-- }, modifier = Modifier.size(40.dp), contentPadding = PaddingValues(0.dp)) { Text("-") }
                    Text("$qty", color = textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 14.dp))
                    OutlinedButton(onClick = { if (qty < maxQty) qty++ }, modifier = Modifier.size(40.dp), contentPadding = PaddingValues(0.dp)) { Text("+") }
                }
                OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
                // Only digits and '+' are kept, up to 14 characters. Spaces and dashes in pasted
                // numbers are dropped, which keeps the digit count check on confirm simple.
                OutlinedTextField(value = phone, onValueChange = { phone = it.filter { c -> c.isDigit() || c == '+' }.take(14) }, modifier = Modifier.fillMaxWidth(), label = { Text("Phone") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true)
                OutlinedTextField(value = altPhone, onValueChange = { altPhone = it.filter { c -> c.isDigit() || c == '+' }.take(14) }, modifier = Modifier.fillMaxWidth(), label = { Text("Alternative phone") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true)
                OutlinedTextField(value = district, onValueChange = { district = it }, modifier = Modifier.fillMaxWidth(), label = { Text("District") }, singleLine = true)
                // The location lookup fills this field only while it is blank, so any text the
                // user types here is kept.
                OutlinedTextField(value = address, onValueChange = { address = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Address") }, minLines = 2)
                OutlinedButton(
                    onClick = {
                        locationPermLauncher.launch(arrayOf(
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                        ))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !locating
                ) {
                    // The label shows one of three states: searching, a location already taken
                    // with its accuracy in metres truncated to whole numbers, or no location yet,
                    // judged by lat being 0.0.
                    Text(if (locating) "লোকেশন খোঁজা হচ্ছে…"
                        else if (lat != 0.0) "📍 লোকেশন যোগ হয়েছে (±${accuracy.toInt()}m) — আবার নিন"
                        else "📍 আমার বর্তমান লোকেশন দিন (Direct Location)")
                }
                // The note is cut to 200 characters as it is typed.
                OutlinedTextField(value = note, onValueChange = { note = it.take(200) }, modifier = Modifier.fillMaxWidth(), label = { Text("Note") })
                HorizontalDivider(color = navyBorder)
                // Both the total and the unit price are truncated by toInt. For example, 99.5 × 3
                // = 298.5 shows as 298 alongside 99 × 3.
                Text("মোট: ${total.toInt()} ৳  (${product.price.toInt()} × $qty)", color = gamingBlueDark, fontWeight = FontWeight.Black)
                // The balance turns green when it covers the total and red otherwise, the same
                // comparison the confirm button checks.
                Text("আপনার ব্যালেন্স: ${balance.toInt()} ৳", color = if (balance >= total) executeGreen else statusRejected, fontSize = 13.sp)
                if (balance < total) Text("ব্যালেন্স কম — আগে Add Money করুন", color = statusRejected, fontSize = 12.sp)
            }
        },
        containerColor = navySurface
    )
}
