/*
 * Reads and writes the product and order nodes of a Firebase Realtime Database. Each observe
 * function wraps a value listener in a callbackFlow that emits a freshly decoded, sorted list on
 * every change, and removes the listener when collection stops. Write functions suspend on the
 * Firebase task and turn any exception into a Result.failure instead of throwing. placeOrder links
 * to PaymentRepository: it charges the user's balance first, then writes the order, and credits
 * the amount back if that write fails.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.OrderDto
import com.example.data.models.ProductDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

// ───────────────────────────────────────────────────────────
//  ShopRepository — প্রোডাক্ট + অর্ডার Firebase CRUD ও Real-time Sync
// ───────────────────────────────────────────────────────────
class ShopRepository {
    private val productsRef = FirebaseManager.productsRef
    private val ordersRef = FirebaseManager.ordersRef
    /**
     * Owns its own PaymentRepository, which placeOrder uses for charging and refunding.
     */
    private val paymentRepository = PaymentRepository()

    // ─── Products ─────────────────────────────────────────

    /** রিয়েল-টাইম প্রোডাক্ট লিস্ট Flow রিটার্ন করে */
    @Suppress("UNCHECKED_CAST")
    fun observeProducts(): Flow<List<ProductDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A child that fails to decode is dropped rather than failing the whole emission,
                // so one malformed product never empties the list.
                val result = snapshot.children.mapNotNull { child ->
                    try { child.getValue(ProductDto::class.java) } catch (e: Exception) { null }
                }
                // Products are emitted in ascending sortOrder.
                trySend(result.sortedBy { it.sortOrder })
            }

            override fun onCancelled(error: DatabaseError) {
                // On cancellation an empty list is emitted and the flow stays open until the
                // collector leaves.
                trySend(emptyList())
            }
        }
        productsRef.addValueEventListener(listener)
        // Suspends until the collector cancels, then detaches the listener so no callbacks outlive
        // the flow.
        awaitClose { productsRef.removeEventListener(listener) }
    }

    /** প্রোডাক্ট যোগ বা আপডেট */
    suspend fun addOrUpdateProduct(product: ProductDto): Result<Unit> {
        return try {
            // Picks the id in this order: the product's own non-blank id (update), else a new push
            // key (add), else a timestamp id if the key is null.
            val id = product.productId.takeIf { it.isNotBlank() } ?: productsRef.push().key ?: "prod_${System.currentTimeMillis()}"
            // setValue replaces the whole node, and the stored copy always carries the chosen id.
            productsRef.child(id).setValue(product.copy(productId = id)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** প্রোডাক্ট ডিলিট */
    suspend fun deleteProduct(productId: String): Result<Unit> {
        return try {
            productsRef.child(productId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── Orders ───────────────────────────────────────────

    /**
     * অর্ডার প্লেস করার লজিক:
     * ১. ব্যালেন্স চেক ও কাটা (deductUserBalance)
     * ২. ব্যর্থ হলে Failure ফেরত
     * ৩. সাকসেস হলে অর্ডার সেভ (status = "pending")
     */
    suspend fun placeOrder(userId: String, userName: String, product: ProductDto, details: OrderDto = OrderDto()): Result<Unit> {
        return try {
            // A quantity of 0 or less is treated as 1.
            val qty = details.quantity.coerceAtLeast(1)
            
            // Stock check
            if (product.stock >= 0 && product.stock < qty) {
                return Result.failure(Exception("স্টকে যথেষ্ট পণ্য নেই"))
            }
            
            // For example, price 150 with qty 2 gives 300, the amount charged and stored on the
            // order.
            val totalPrice = product.price * qty

            // ১. ব্যালেন্স ডিডাকশন চালানো
            val deductResult = paymentRepository.deductUserBalance(userId, totalPrice)
            if (deductResult.isFailure) {
                // Returns before the order write, so nothing is saved when the charge fails.
                return Result.failure(deductResult.exceptionOrNull() ?: Exception("Balance deduction failed"))
            }

            // ২. অর্ডার ডাটাবেসে জমা রাখা
            val orderId = ordersRef.push().key ?: "order_${System.currentTimeMillis()}"
            val order = OrderDto(
                orderId = orderId,
                userId = userId,
                userDisplayName = userName,
                productId = product.productId,
                productName = product.name,
                totalPrice = totalPrice,
                quantity = qty,
                customerName = details.customerName.trim(),
                phone = details.phone.trim(),
                altPhone = details.altPhone.trim(),
                address = details.address.trim(),
                district = details.district.trim(),
                note = details.note.trim(),
                latitude = details.latitude,
                longitude = details.longitude,
                locationAccuracy = details.locationAccuracy,
                status = "pending"
            )
            // The charge has already happened by this point, so a failed write must be undone
            // before the error is passed on.
            try {
                ordersRef.child(orderId).setValue(order).await()
            } catch (e: Exception) {
                // No order was saved: give the charged amount back
                paymentRepository.adminAdjustBalance(userId, totalPrice, userId)
                // Rethrown so the outer catch reports the write failure as Result.failure.
                throw e
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** নির্দিষ্ট ইউজারের অর্ডারগুলো রিয়েল-টাইম ট্র্যাক করা */
    @Suppress("UNCHECKED_CAST")
    fun observeMyOrders(userId: String): Flow<List<OrderDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Undecodable orders are skipped.
                val result = snapshot.children.mapNotNull { child ->
                    try { child.getValue(OrderDto::class.java) } catch (e: Exception) { null }
                }.filter { it.userId == userId }
                 .sortedByDescending { it.createdAt }
                
                trySend(result)
            }

            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        // Asks the server only for orders whose userId child equals the given id, so other users'
        // orders are not downloaded.
        val myOrdersQuery = ordersRef.orderByChild("userId").equalTo(userId)
        myOrdersQuery.addValueEventListener(listener)
        awaitClose { myOrdersQuery.removeEventListener(listener) }
    }

    /** অ্যাডমিনের জন্য সমস্ত অর্ডার ট্র্যাক করা */
    @Suppress("UNCHECKED_CAST")
    fun observeAllOrders(): Flow<List<OrderDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Covers every order under the node, decoded and sorted newest first by createdAt.
                val result = snapshot.children.mapNotNull { child ->
                    try { child.getValue(OrderDto::class.java) } catch (e: Exception) { null }
                }.sortedByDescending { it.createdAt }
                
                trySend(result)
            }

            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        ordersRef.addValueEventListener(listener)
        awaitClose { ordersRef.removeEventListener(listener) }
    }

    /** অ্যাডমিন অর্ডারের স্ট্যাটাস আপডেট */
    suspend fun updateOrderStatus(orderId: String, status: String): Result<Unit> {
        return try {
            // Writes only the status child, leaving every other order field unchanged.
            ordersRef.child(orderId).child("status").setValue(status).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
