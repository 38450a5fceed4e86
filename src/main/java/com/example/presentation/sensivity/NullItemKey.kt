/*
 * A stateless key function that ignores its item and always returns null.
 */
package com.example.presentation.sensivity

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
