// Stand-in for Firebase Realtime Database's class mapping (Firebase is not served): turns values,
// lists, maps and Kotlin data classes (their fields by name) into tree nodes and back. Reading a
// class starts from its no-argument constructor, so fields the data lacks keep their defaults;
// numbers convert between Long, Int, Double and Float as the real mapper does.
package com.google.firebase.database

import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.TreeMap

internal object ValueMapper {

    fun toNode(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is Long -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Double, is Float -> (value as Number).toDouble().let { d ->
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) d.toLong() else d
        }
        is Char, is Enum<*> -> value.toString()
        is Map<*, *> -> tree(value.entries.map { it.key.toString() to it.value })
        is Collection<*> -> tree(value.mapIndexed { i, v -> i.toString() to v })
        is Array<*> -> tree(value.mapIndexed { i, v -> i.toString() to v })
        is Number -> throw DatabaseException("Unsupported number type ${value.javaClass.name}")
        else -> tree(fields(value.javaClass).map { it.name to it.get(value) })
    }

    private fun tree(entries: List<Pair<String, Any?>>): Any? {
        val map = TreeMap<String, Any?>(DatabaseStore.keyOrder)
        for ((k, v) in entries) toNode(v)?.let { map[k] = it }
        return map.ifEmpty { null }
    }

    private fun fields(type: Class<*>): List<java.lang.reflect.Field> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }
            .toList()

    /** A node as Firebase hands it out: maps, lists for maps keyed 0..n, and leaves. */
    fun plain(node: Any?): Any? {
        if (node !is Map<*, *>) return node
        val indices = node.keys.map { (it as String).toIntOrNull() }
        if (indices.all { it != null && it >= 0 } && indices.maxOf { it!! } < 2 * node.size) {
            val list = ArrayList<Any?>()
            for ((k, v) in node) {
                while (list.size < (k as String).toInt()) list.add(null)
                list.add(plain(v))
            }
            return list
        }
        return node.entries.associateTo(HashMap()) { (k, v) -> k as String to plain(v) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> fromNode(node: Any?, type: Class<T>): T? = convert(node, type) as T?

    private fun convert(node: Any?, type: Type): Any? {
        if (node == null) return null
        if (type is WildcardType) return convert(node, type.upperBounds[0])
        if (type is ParameterizedType) {
            val raw = type.rawType as Class<*>
            val args = type.actualTypeArguments
            return when {
                Map::class.java.isAssignableFrom(raw) -> children(node, type).associateTo(LinkedHashMap()) { (k, v) ->
                    k to convert(v, args[1])
                }
                Collection::class.java.isAssignableFrom(raw) -> children(node, type).map { convert(it.second, args[0]) }
                else -> convert(node, raw)
            }
        }
        val cls = type as Class<*>
        return when {
            cls == Any::class.java -> plain(node)
            cls == String::class.java -> node as? String ?: mismatch(node, cls)
            cls == Boolean::class.javaObjectType || cls == Boolean::class.javaPrimitiveType ->
                node as? Boolean ?: mismatch(node, cls)
            cls == Long::class.javaObjectType || cls == Long::class.javaPrimitiveType -> number(node, cls).toLong()
            // toInt wraps a Long and clips a Double that falls outside the 32-bit range. The real
            // mapper throws for such a value.
            cls == Int::class.javaObjectType || cls == Int::class.javaPrimitiveType -> number(node, cls).toInt()
            cls == Double::class.javaObjectType || cls == Double::class.javaPrimitiveType -> number(node, cls).toDouble()
            cls == Float::class.javaObjectType || cls == Float::class.javaPrimitiveType -> number(node, cls).toFloat()
            Map::class.java.isAssignableFrom(cls) || Collection::class.java.isAssignableFrom(cls) -> plain(node)
            cls.isEnum -> cls.enumConstants.firstOrNull { it.toString() == node } ?: mismatch(node, cls)
            node !is Map<*, *> -> mismatch(node, cls)
            else -> {
                val instance = try {
                    cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                } catch (e: NoSuchMethodException) {
                    throw DatabaseException("Class ${cls.name} does not define a no-argument constructor.")
                }
                for (field in fields(cls)) {
                    val child = node[field.name] ?: continue
                    field.set(instance, convert(child, field.genericType))
                }
                instance
            }
        }
    }

    private fun children(node: Any, type: Type): List<Pair<String, Any?>> = when (node) {
        is Map<*, *> -> node.entries.map { (k, v) -> k as String to v }
        else -> mismatch(node, type)
    }

    private fun number(node: Any, cls: Class<*>): Number = node as? Number ?: mismatch(node, cls)

    private fun mismatch(node: Any, type: Type): Nothing =
        throw DatabaseException("Failed to convert value of type ${node.javaClass.name} to $type")

    /** Firebase's order of child values: null, false, true, numbers, strings, then objects. */
    fun compare(a: Any?, b: Any?): Int {
        fun rank(v: Any?) = when (v) {
            null -> 0
            false -> 1
            true -> 2
            is Number -> 3
            is String -> 4
            else -> 5
        }
        val byRank = rank(a).compareTo(rank(b))
        return when {
            byRank != 0 -> byRank
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is String && b is String -> a.compareTo(b)
            else -> 0
        }
    }
}
