/*
 * Reads and writes top-up packages and top-up orders in two Firebase Realtime Database locations
 * taken from FirebaseManager. The observe functions wrap a ValueEventListener in a callbackFlow.
 * On each data change they decode every child, drop children that fail to decode, and emit the
 * whole list. A cancelled listener emits an empty list, and the listener is removed when
 * collection stops. The suspend functions await the database write and return a Result, turning a
 * caught exception into a failure. Orders start as "pending", and only updateTopUpOrderStatus
 * changes them afterwards.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.TopUpOrderDto
import com.example.data.models.TopUpPackageDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.tasks.await

/**
 * Repository for top-up packages and user top-up orders.
 */
class TopUpRepository {
    /**
     * Both references are read once when the repository is constructed and are then shared by
     * every method.
     */
    private val topupRef: DatabaseReference = FirebaseManager.topupRef
    private val topUpOrdersRef: DatabaseReference = FirebaseManager.topUpOrdersRef

    /**
     * Stream real-time available top-up packages.
     */
    fun observePackages(): Flow<List<TopUpPackageDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The try/catch inside mapNotNull skips a malformed child instead of failing the
                // whole emission; a null from getValue is dropped the same way.
                val list = snapshot.children.mapNotNull {
                    try {
                        it.getValue(TopUpPackageDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                // trySend is used because the callback is not a suspend context, and its result is
                // not checked.
                trySend(list)
            }

            override fun onCancelled(error: DatabaseError) {
                // Collectors cannot tell a cancelled listener apart from a location that has no
                // packages, since both produce an empty list.
                trySend(emptyList())
            }
        }
        topupRef.addValueEventListener(listener)
        // awaitClose keeps the flow open until the collector cancels; removing the listener there
        // stops further callbacks.
        awaitClose { topupRef.removeEventListener(listener) }
    }

    /**
     * Save or create a top-up package; a blank package id gets a new key.
     */
    suspend fun savePackage(pkg: TopUpPackageDto): Result<Unit> {
        return try {
            // A package id of "" or "  " takes a new push key, falling back to a "pkg_" timestamp
            // id only if the key is null; a non-blank id overwrites the package already stored
            // under it.
            val packageId = pkg.packageId.ifBlank { topupRef.push().key ?: "pkg_${System.currentTimeMillis()}" }
            // The copy makes the stored object carry the same id as the node it is written to.
            val saved = pkg.copy(packageId = packageId)
            topupRef.child(packageId).setValue(saved).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Delete a top-up package.
     */
    suspend fun deletePackage(packageId: String): Result<Unit> {
        return try {
            topupRef.child(packageId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Submit a top-up order with player ID and payment details.
     */
    suspend fun submitTopUpOrder(
        userId: String,
        userName: String,
        userPhone: String,
        playerId: String,
        pkg: TopUpPackageDto,
        method: String,
        transactionId: String,
        serverId: String = ""
    ): Result<TopUpOrderDto> {
        return try {
            // The push key is generated on the client, so the id is known before the write and is
            // returned inside the order.
            val orderId = topUpOrdersRef.push().key ?: "topup_order_${System.currentTimeMillis()}"
            val order = TopUpOrderDto(
                orderId = orderId,
                userId = userId,
                userName = userName,
                userPhone = userPhone,
                packageId = pkg.packageId,
                packageName = pkg.name,
                price = pkg.price,
                playerId = playerId,
                serverId = serverId.trim(),
                method = method,
                transactionId = transactionId.trim().uppercase(),
                status = "pending",
                createdAt = System.currentTimeMillis()
            )
            topUpOrdersRef.child(orderId).setValue(order).await()
            Result.success(order)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Stream top-up orders of a user in real time, newest first.
     */
    fun observeMyTopUpOrders(userId: String): Flow<List<TopUpOrderDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = snapshot.children.mapNotNull {
                    try {
                        it.getValue(TopUpOrderDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }.filter { it.userId == userId }.sortedByDescending { it.createdAt }
                trySend(list)
            }

            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        // orderByChild with equalTo limits the listener to children whose userId equals the
        // argument.
        val userOrdersQuery = topUpOrdersRef.orderByChild("userId").equalTo(userId)
        userOrdersQuery.addValueEventListener(listener)
        awaitClose { userOrdersQuery.removeEventListener(listener) }
    }

    /**
     * Stream all top-up orders, newest first.
     */
    fun observeAllTopUpOrders(): Flow<List<TopUpOrderDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = snapshot.children.mapNotNull {
                    try {
                        it.getValue(TopUpOrderDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }.sortedByDescending { it.createdAt }
                trySend(list)
            }

            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        topUpOrdersRef.addValueEventListener(listener)
        awaitClose { topUpOrdersRef.removeEventListener(listener) }
    }

    /**
     * Update status of a top-up order.
     */
    suspend fun updateTopUpOrderStatus(orderId: String, status: String, adminUid: String, reason: String = ""): Result<Unit> {
        return try {
            // updateChildren writes only these four keys and leaves the rest of the order
            // untouched; an empty reason still overwrites any earlier rejectionReason.
            val updates = mapOf(
                "status" to status,
                "reviewedAt" to System.currentTimeMillis(),
                "reviewedBy" to adminUid,
                "rejectionReason" to reason
            )
            topUpOrdersRef.child(orderId).updateChildren(updates).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
