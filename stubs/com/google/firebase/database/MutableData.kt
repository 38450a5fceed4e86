// Stand-in for Firebase Realtime Database's MutableData (Firebase is not served): the value a
// transaction reads and replaces.
package com.google.firebase.database

class MutableData internal constructor(internal var node: Any?) {
    var value: Any?
        get() = ValueMapper.plain(node)
        set(v) { node = ValueMapper.toNode(v) }

    fun <T> getValue(valueType: Class<T>): T? = ValueMapper.fromNode(node, valueType)
}
