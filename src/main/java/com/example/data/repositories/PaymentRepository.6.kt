package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.tasks.await

class PaymentRepository {

    private val usersRef: DatabaseReference = FirebaseManager.usersRef
    private val userBalanceRef: DatabaseReference = FirebaseManager.userBalanceRef

    /**
     * Deducts amount from the user's balance, writes the new balance to all balance nodes
     * and, if sensitivityItem is not blank, adds it to the user's unlocked sensitivities.
     * Fails when the balance is lower than amount.
     */
    suspend fun deductUserBalance(userId: String, amount: Double, sensitivityItem: String = ""): Result<Double> {
        return try {
            val userSnap = usersRef.child(userId).get().await()
            val currentBalance = userSnap.child("balance").getValue(Double::class.java) 
                ?: userSnap.child("balance").getValue(Long::class.java)?.toDouble() 
                ?: 0.0

            if (!(currentBalance < amount)) {
                val newBalance = currentBalance - amount
                usersRef.child(userId).child("balance").setValue(newBalance).await()
                usersRef.child(userId).child("userBalance").setValue(newBalance).await()
                userBalanceRef.child(userId).setValue(newBalance).await()

                if (sensitivityItem.isNotBlank()) {
                    val unlockedSnap = userSnap.child("unlockedSensitivities").children.mapNotNull { it.getValue(String::class.java) }.toMutableList()
                    if (!unlockedSnap.contains(sensitivityItem)) {
                        unlockedSnap.add(sensitivityItem)
                        usersRef.child(userId).child("unlockedSensitivities").setValue(unlockedSnap).await()
                    }
                }
                Result.success(newBalance)
            } else {
                Result.failure(Exception("অপর্যাপ্ত ব্যালেন্স (${currentBalance.toInt()} ৳)। অনুগ্রহ করে ব্যালেন্স টপ-আপ করুন।"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Adds amount to the user's balance and writes the new balance to all balance nodes.
     */
    suspend fun adminAdjustBalance(userId: String, amount: Double, adminUid: String): Result<Double> {
        return try {
            val userSnap = usersRef.child(userId).get().await()
            val currentBalance = userSnap.child("balance").getValue(Double::class.java) 
                ?: userSnap.child("balance").getValue(Long::class.java)?.toDouble() 
                ?: 0.0
            
            val newBalance = currentBalance + amount
            usersRef.child(userId).child("balance").setValue(newBalance).await()
            usersRef.child(userId).child("userBalance").setValue(newBalance).await()
            userBalanceRef.child(userId).setValue(newBalance).await()
            Result.success(newBalance)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
