// Stand-in for Firebase Realtime Database (Firebase is not served): the one in-memory database of
// this process, shared by all apps; reset() (through FirebaseApp.resetStandIn) empties it.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    val reference: DatabaseReference get() = DatabaseReference(emptyList())

    internal fun reset() = DatabaseStore.reset()

    companion object {
        private val instance = FirebaseDatabase()

        fun getInstance(): FirebaseDatabase = instance
    }
}
