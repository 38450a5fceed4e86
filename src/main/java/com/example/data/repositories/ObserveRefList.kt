package com.example.data.repositories

import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/** Attache un listener sur [ref] et émet la liste à chaque changement. */
suspend inline fun <reified T : Any> ProducerScope<List<T>>.observeRefList(ref: DatabaseReference) {
    val listener = ListValueListener(this, T::class.java)
    ref.addValueEventListener(listener)
    // Suspends until the flow closes, then detaches the listener so it stops emitting.
    awaitClose(ListListenerRemover(ref, listener))
}
