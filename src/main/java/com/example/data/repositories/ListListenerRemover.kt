package com.example.data.repositories

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

/** Retire [listener] de [ref] à la fermeture du flux. */
class ListListenerRemover(
    private val ref: DatabaseReference,
    private val listener: ValueEventListener
) : () -> Unit {
    /**
     * Needs the very listener instance that was added, or it stays attached.
     */
    override fun invoke() {
        ref.removeEventListener(listener)
    }
}
