/*
 * Turns a per-item content-type function into an index lookup, where an out-of-range index throws
 * from the list.
 */
package com.example.presentation.sensivity

private class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
