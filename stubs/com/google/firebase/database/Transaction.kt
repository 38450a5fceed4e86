// Stand-in for Firebase Realtime Database's Transaction (Firebase is not served): the handler a
// transaction runs with, and its outcome. The stand-in runs it under the database's lock.
package com.google.firebase.database

object Transaction {
    interface Handler {
        fun doTransaction(currentData: MutableData): Result
        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    class Result internal constructor(internal val committed: Boolean, internal val node: Any?)

    fun success(resultData: MutableData): Result = Result(true, resultData.node)

    fun abort(): Result = Result(false, null)
}
