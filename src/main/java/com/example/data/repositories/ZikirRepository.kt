/*
 * Keeps a Firebase Realtime Database list of zikir image records in sync and edits it.
 * observeZikirImages emits the whole node as a list sorted by sortOrder on every change, so writes
 * from add, update and delete reach observers through that listener rather than through return
 * values. Each write suspends until its database task completes and wraps any exception in a
 * Result.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.ZikirImageDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class ZikirRepository {

    private val zikirRef = FirebaseManager.zikirRef

    fun observeZikirImages(): Flow<List<ZikirImageDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A child that fails to deserialize is dropped, so one bad record does not stop
                // the rest from being emitted.
                val list = snapshot.children.mapNotNull {
                    try {
                        it.getValue(ZikirImageDto::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }.sortedBy { it.sortOrder }
                // trySend is used because this callback is not a coroutine; a send that fails is
                // ignored.
                trySend(list)
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled listener emits an empty list instead of closing the flow, so
                // collectors see it the same as an empty node.
                trySend(emptyList())
            }
        }
        zikirRef.addValueEventListener(listener)
        // The listener is removed when collection stops, so it does not keep firing afterwards.
        awaitClose { zikirRef.removeEventListener(listener) }
    }

    suspend fun addZikirImage(image: ZikirImageDto): Result<Unit> {
        return try {
            // The timestamp key is used only when push() returns a null key.
            val key = zikirRef.push().key ?: "zikir_${System.currentTimeMillis()}"
            val sortOrder = if (image.sortOrder > 0) {
                image.sortOrder
            } else {
                // A sortOrder of zero or less means append after the existing entries: with
                // sortOrders 1, 2 and 5 the new image gets 6.
                val snapshot = zikirRef.get().await()
                (snapshot.children.maxOfOrNull { it.child("sortOrder").getValue(Int::class.java) ?: 0 } ?: 0) + 1
            }
            // The record stores its own key as zikirId, which update and delete then use to
            // address it.
            zikirRef.child(key).setValue(image.copy(zikirId = key, sortOrder = sortOrder)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateZikirImage(image: ZikirImageDto): Result<Unit> {
        return try {
            if (image.zikirId.isBlank()) throw IllegalArgumentException("Invalid zikir id")
            // setValue replaces the whole child with this object.
            zikirRef.child(image.zikirId).setValue(image).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteZikirImage(zikirId: String): Result<Unit> {
        return try {
            zikirRef.child(zikirId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
