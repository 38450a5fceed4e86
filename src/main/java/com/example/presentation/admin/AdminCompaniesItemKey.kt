/*
 * Turns a per-item key function into an index lookup over the list.
 */
package com.example.presentation.admin

class AdminCompaniesItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
