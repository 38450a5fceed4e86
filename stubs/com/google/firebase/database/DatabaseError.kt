// Stand-in for Firebase Realtime Database's DatabaseError and DatabaseException (Firebase is not
// served): a failed operation of the in-memory database.
package com.google.firebase.database

class DatabaseError internal constructor(val message: String) {
    fun toException(): DatabaseException = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
