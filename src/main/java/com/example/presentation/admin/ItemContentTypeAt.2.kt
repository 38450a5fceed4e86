package com.example.presentation.admin

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps an index to its item's content type; out-of-range indexes throw.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
