/*
 * Turns a per-item content-type function into an index lookup over a fixed list.
 */
package com.example.presentation.admin

class AdminCompaniesItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
