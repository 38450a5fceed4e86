/*
 * Collects notice strings from the snapshot's children and offers them as one list to the producer
 * scope. A single fixed message is sent instead when nothing usable is found or the listener is
 * cancelled.
 */
package com.example.data.repositories

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope

class AdminNoticesListener(
    private val scope: ProducerScope<List<String>>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val messages = mutableListOf<String>()
        snapshot.children.forEach { child ->
            val msgStr = try {
                // Each child is read first as a plain string, then from its message field, then
                // from its text field. A conversion error yields null, and the child is skipped.
                child.getValue(String::class.java)
                    ?: child.child("message").getValue(String::class.java)
                    ?: child.child("text").getValue(String::class.java)
            } catch (e: Exception) { null }
            msgStr?.let { if (it.isNotBlank()) messages.add(it) }
        }
        // This makes sure the list that is sent is never empty.
        if (messages.isEmpty()) {
            messages.add("🔥 নতুন সেন্সিটিভিটি আপডেট: ওয়ান-ট্যাপ হেডশট ও লো রিকয়েল প্রো সেটিং এখন লাইভ!")
        }
        scope.trySend(messages)
    }
    override fun onCancelled(error: DatabaseError) {
        scope.trySend(listOf("🔥 নতুন সেন্সিটিভিটি আপডেট: ওয়ান-ট্যাপ হেডশট ও লো রিকয়েল প্রো সেটিং এখন লাইভ!"))
    }
}
