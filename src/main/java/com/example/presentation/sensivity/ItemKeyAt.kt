/*
 * Turns a per-item key function into an index lookup, where an out-of-range index throws from the
 * list.
 */
package com.example.presentation.sensivity

private class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
