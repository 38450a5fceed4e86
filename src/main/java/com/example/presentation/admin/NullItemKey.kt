/*
 * A function object that ignores its argument and always returns null.
 */
package com.example.presentation.admin

internal class NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
