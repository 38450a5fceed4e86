/*
 * A key function that returns null for any item, so no item gets a key.
 */
package com.example.presentation.admin

object ItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
