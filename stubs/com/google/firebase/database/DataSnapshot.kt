// Stand-in for Firebase Realtime Database's DataSnapshot (Firebase is not served): an immutable
// view of one location of the in-memory tree, read as plain values or mapped onto classes.
package com.google.firebase.database

class DataSnapshot internal constructor(val ref: DatabaseReference, private val node: Any?) {
    val key: String? get() = ref.key
    val value: Any? get() = ValueMapper.plain(node)
    val childrenCount: Long get() = (node as? Map<*, *>)?.size?.toLong() ?: 0L
    val children: Iterable<DataSnapshot>
        get() = (node as? Map<*, *>)?.map { (k, v) -> DataSnapshot(ref.child(k as String), v) } ?: emptyList()

    fun exists(): Boolean = node != null

    fun child(path: String): DataSnapshot {
        val child = ref.child(path)
        return DataSnapshot(child, DatabaseStore.nodeAt(node, child.path.drop(ref.path.size)))
    }

    fun <T> getValue(valueType: Class<T>): T? = ValueMapper.fromNode(node, valueType)
}

inline fun <reified T> DataSnapshot.getValue(): T? = getValue(T::class.java)
