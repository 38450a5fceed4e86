// Stand-in for Firebase Realtime Database's Query (Firebase is not served): a location with an
// optional ordering by a child, an equality filter and a last-N limit, read once or listened to.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val path: List<String>,
    private val orderBy: String? = null,
    private val filtered: Boolean = false,
    private val equalValue: Any? = null,
    private val limitLast: Int? = null
) {
    fun orderByChild(path: String): Query = Query(this.path, path, filtered, equalValue, limitLast)

    fun equalTo(value: String?): Query = Query(path, orderBy, true, value, limitLast)

    fun limitToLast(limit: Int): Query = Query(path, orderBy, filtered, equalValue, limit)

    fun get(): Task<DataSnapshot> = Tasks.forResult(DatabaseStore.snapshot(this))

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        DatabaseStore.listen(this, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = DatabaseStore.unlisten(path, listener)

    /** The children of [node] this query keeps, in its order (by key when it orders by nothing). */
    internal fun view(node: Any?): Any? {
        if (orderBy == null && !filtered && limitLast == null || node !is Map<*, *>) return node
        val order = orderBy?.split('/')?.filter { it.isNotEmpty() }
        var entries = node.entries.toList()
        if (order != null) entries = entries.sortedWith { a, b ->
            ValueMapper.compare(DatabaseStore.nodeAt(a.value, order), DatabaseStore.nodeAt(b.value, order))
        }
        if (filtered) entries = entries.filter {
            DatabaseStore.nodeAt(it.value, order ?: emptyList()) == ValueMapper.toNode(equalValue)
        }
        if (limitLast != null) entries = entries.takeLast(limitLast)
        return if (entries.isEmpty()) null else entries.associateTo(LinkedHashMap()) { it.key to it.value }
    }
}
