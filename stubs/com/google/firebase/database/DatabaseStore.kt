// Stand-in for the Firebase Realtime Database service (Firebase is not served): one JSON-like
// tree for this process (maps ordered by key, leaves String/Long/Double/Boolean), written by
// copying the changed path, so a snapshot never changes. Every listener is told at once and
// after each write that changes what it sees; push keys sort in creation order.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.TreeMap
import kotlin.random.Random

internal object DatabaseStore {
    private class Listening(val query: Query, val listener: ValueEventListener, var seen: Any?)

    private val lock = Any()
    private var root: Any? = null
    private val listening = mutableListOf<Listening>()
    private const val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    private var lastPushTime = 0L
    private val lastPushRandom = IntArray(12)

    /** Keys that are 32-bit integers come first, by number; the others follow as strings. */
    val keyOrder = Comparator<String> { a, b ->
        val x = a.toIntOrNull()
        val y = b.toIntOrNull()
        when {
            x != null && y != null -> x.compareTo(y)
            x != null -> -1
            y != null -> 1
            else -> a.compareTo(b)
        }
    }

    fun nodeAt(node: Any?, path: List<String>): Any? =
        path.fold(node) { n, key -> (n as? Map<*, *>)?.get(key) }

    fun snapshot(query: Query): DataSnapshot = synchronized(lock) {
        DataSnapshot(DatabaseReference(query.path), query.view(nodeAt(root, query.path)))
    }

    /**
     * Applies the writes, calls listeners on this thread and returns a finished task, all before
     * returning. The real client raises events and completes the task later, on the main thread.
     */
    fun write(changes: Map<List<String>, Any?>): Task<Void> {
        val nodes = try {
            changes.mapValues { ValueMapper.toNode(it.value) }
        } catch (e: DatabaseException) {
            return Tasks.forException(e)
        }
        synchronized(lock) {
            nodes.forEach { (path, node) -> root = put(root, path, node) }
            notifyListeners()
        }
        return Tasks.forResult(null)
    }

    fun transaction(ref: DatabaseReference, handler: Transaction.Handler) {
        var error: DatabaseError? = null
        var committed = false
        val after = synchronized(lock) {
            try {
                // Runs doTransaction once on the stored value. The real client may call it several
                // times, the first time with a cached or null value.
                val result = handler.doTransaction(MutableData(nodeAt(root, ref.path)))
                if (result.committed) {
                    root = put(root, ref.path, result.node)
                    committed = true
                    notifyListeners()
                }
            } catch (e: Exception) {
                error = DatabaseError(e.message ?: e.toString())
            }
            snapshot(ref)
        }
        handler.onComplete(error, committed, if (error == null) after else null)
    }

    fun listen(query: Query, listener: ValueEventListener) = synchronized(lock) {
        val entry = Listening(query, listener, query.view(nodeAt(root, query.path)))
        listening += entry
        // Gives the first value inside this call, not later on the main thread as the real client
        // does.
        listener.onDataChange(DataSnapshot(DatabaseReference(query.path), entry.seen))
    }

    fun unlisten(path: List<String>, listener: ValueEventListener) = synchronized(lock) {
        listening.removeAll { it.listener === listener && it.query.path == path }
    }

    fun pushKey(): String = synchronized(lock) {
        var now = System.currentTimeMillis()
        val sameMillisecond = now == lastPushTime
        lastPushTime = now
        val key = CharArray(20)
        for (i in 7 downTo 0) {
            key[i] = PUSH_CHARS[(now % 64).toInt()]
            now /= 64
        }
        if (!sameMillisecond) {
            for (i in 0 until 12) lastPushRandom[i] = Random.nextInt(64)
        } else {
            var i = 11
            while (lastPushRandom[i] == 63) lastPushRandom[i--] = 0
            lastPushRandom[i]++
        }
        for (i in 0 until 12) key[8 + i] = PUSH_CHARS[lastPushRandom[i]]
        String(key)
    }

    fun reset() = synchronized(lock) {
        root = null
        listening.clear()
    }

    // Runs under the lock, which is reentrant: a listener that writes is told again at once.
    private fun notifyListeners() {
        for (entry in listening.toList()) {
            if (entry !in listening) continue
            val now = entry.query.view(nodeAt(root, entry.query.path))
            if (now == entry.seen) continue
            entry.seen = now
            entry.listener.onDataChange(DataSnapshot(DatabaseReference(entry.query.path), now))
        }
    }

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = TreeMap<String, Any?>(keyOrder)
        @Suppress("UNCHECKED_CAST")
        if (node is Map<*, *>) map.putAll(node as Map<String, Any?>)
        val child = put(map[path[0]], path.subList(1, path.size), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }
}
