/*
 * Maps a list index to the key computed for the item there.
 */
package com.example.presentation.admin

internal class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
