/*
 * A key function that ignores its item and always returns null.
 */
package com.example.presentation.admin

object AdminCompaniesNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
