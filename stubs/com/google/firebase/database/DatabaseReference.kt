// Stand-in for Firebase Realtime Database's DatabaseReference (Firebase is not served): a path in
// the in-memory tree that is written, read and listened to. Writes complete at once.
package com.google.firebase.database

import com.google.android.gms.tasks.Task

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference {
        val segments = pathString.split('/').filter { it.isNotEmpty() }
        if (segments.isEmpty() || segments.any { s -> s.any { it in ".#$[]" } }) {
            throw DatabaseException("Invalid Firebase Database path: $pathString")
        }
        return DatabaseReference(path + segments)
    }

    fun push(): DatabaseReference = DatabaseReference(path + DatabaseStore.pushKey())

    fun setValue(value: Any?): Task<Void> = DatabaseStore.write(mapOf(path to value))

    fun removeValue(): Task<Void> = setValue(null)

    fun updateChildren(update: Map<String, Any?>): Task<Void> =
        DatabaseStore.write(update.mapKeys { (k, _) -> child(k).path })

    fun runTransaction(handler: Transaction.Handler) = DatabaseStore.transaction(this, handler)

    override fun toString(): String = "/" + path.joinToString("/")
}
