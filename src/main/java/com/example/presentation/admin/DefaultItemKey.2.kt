package com.example.presentation.admin

/**
 * Key function that gives null for every item, whatever it holds.
 */
internal object DefaultItemKey :
    (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
