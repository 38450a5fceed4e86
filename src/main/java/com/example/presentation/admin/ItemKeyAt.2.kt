package com.example.presentation.admin

/**
 * Turns an index lookup into key(items[index]); an index outside items throws.
 */
internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
