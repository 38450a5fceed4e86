/*
 * Key function that returns null for any item it is given.
 */
package com.example.presentation.admin

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
