/*
 * Exercises ShopRepository and TopUpRepository against the database that FirebaseManager opens,
 * which setUp resets and initialises before each test. The shop test funds a buyer through
 * PaymentRepository and then places orders against a product's stock and the buyer's balance. The
 * top-up test submits orders for two users and reviews one of them. Names are prefixed "shop-" and
 * "tu-" so that single {} finds only the entries these tests wrote.
 */
package com.example.data.repositories

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.OrderDto
import com.example.data.models.ProductDto
import com.example.data.models.TopUpPackageDto
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopAndTopUpRepositoryTest {
    @Before
    fun setUp() {
        FirebaseApp.resetStandIn()
        FirebaseManager.init(ApplicationProvider.getApplicationContext<Context>())
    }

    @Test
    fun placingAnOrderChecksStockAndBalanceThenDeductsIt() = runBlocking {
        val shop = ShopRepository()
        // The product has 5 in stock at 40 each.
        shop.addOrUpdateProduct(ProductDto(name = "shop-Mouse", price = 40.0, stock = 5)).getOrThrow()
        val product = shop.observeProducts().first().single { it.name == "shop-Mouse" }
        // This credits the buyer with 100, with "admin" passed as the acting id.
        PaymentRepository().adminAdjustBalance("shop-buyer", 100.0, "admin").getOrThrow()

        // A quantity of 6 exceeds the stock of 5, so the order fails.
        assertTrue(shop.placeOrder("shop-buyer", "Buyer", product, OrderDto(quantity = 6)).isFailure)
        // 3 * 40 = 120 exceeds the balance of 100, so the order fails.
        assertTrue(shop.placeOrder("shop-buyer", "Buyer", product, OrderDto(quantity = 3)).isFailure)
        // 2 * 40 = 80 fits, which leaves a balance of 20.
        shop.placeOrder("shop-buyer", "Buyer", product, OrderDto(quantity = 2, customerName = " Rahim ")).getOrThrow()
        val balance = FirebaseManager.usersRef.child("shop-buyer").child("balance").get().await()
        assertEquals(20.0, balance.getValue(Double::class.java)!!, 0.0)

        val order = shop.observeMyOrders("shop-buyer").first().single()
        // The customer name is stored trimmed, and a new order starts as "pending".
        assertEquals(Triple(80.0, "Rahim", "pending"), Triple(order.totalPrice, order.customerName, order.status))
        shop.updateOrderStatus(order.orderId, "delivered").getOrThrow()
        assertEquals("delivered", shop.observeAllOrders().first().single { it.orderId == order.orderId }.status)
    }

    @Test
    fun topUpOrdersAreSubmittedListedAndReviewed() = runBlocking {
        val topUp = TopUpRepository()
        // A package's price is a string, "80", and it is copied onto each order as it is.
        topUp.savePackage(TopUpPackageDto(name = "tu-100 Diamonds", price = "80", features = listOf("Instant"))).getOrThrow()
        val pkg = topUp.observePackages().first().single { it.name == "tu-100 Diamonds" }
        // The transaction id " trx9a " is stored trimmed and upper-cased as "TRX9A".
        val order = topUp.submitTopUpOrder("tu-u1", "U1", "017", "123456", pkg, "bKash", " trx9a ").getOrThrow()
        val other = topUp.submitTopUpOrder("tu-u2", "U2", "018", "654321", pkg, "Nagad", "TRX2").getOrThrow()
        // observeMyTopUpOrders lists only the given user's orders, while observeAllTopUpOrders
        // includes both users' orders.
        assertEquals(listOf(order.orderId), topUp.observeMyTopUpOrders("tu-u1").first().map { it.orderId })
        assertTrue(topUp.observeAllTopUpOrders().first().map { it.orderId }.containsAll(listOf(order.orderId, other.orderId)))

        // The review records the status, the reviewer and the rejection reason on the order.
        topUp.updateTopUpOrderStatus(order.orderId, "rejected", "admin", "Wrong player ID").getOrThrow()
        val reviewed = topUp.observeMyTopUpOrders("tu-u1").first().single()
        assertEquals(listOf("rejected", "Wrong player ID", "admin", "bKash", "TRX9A", "80"),
            listOf(reviewed.status, reviewed.rejectionReason, reviewed.reviewedBy, reviewed.method, reviewed.transactionId, reviewed.price))
    }
}
